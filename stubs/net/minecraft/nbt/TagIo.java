// Stand-in for Minecraft 1.20.1 (net.minecraft): the stand-in's own binary NBT reader/writer (used by FriendlyByteBuf).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TagIo {
    private TagIo() {
    }

    /** Writes a nullable compound: type id 0 for null, else 10 and the payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        if (tag == null) {
            out.writeByte(0);
        } else {
            // Unlike Minecraft's NbtIo, no empty root name string is written between id 10 and the
            // payload.
            out.writeByte(10);
            tag.m_6434_(out);
        }
    }

    public static CompoundTag readCompound(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id == 0) return null;
        if (id != 10) throw new IOException("Root tag must be a compound tag, got " + id);
        return (CompoundTag) read(id, in);
    }

    private static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 1: return ByteTag.m_128266_(in.readByte());
            case 3: return IntTag.m_128679_(in.readInt());
            case 4: return LongTag.m_128882_(in.readLong());
            case 5: return FloatTag.m_128566_(in.readFloat());
            case 6: return DoubleTag.m_128500_(in.readDouble());
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(read(type, in));
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    tag.m_128365_(key, read(t, in));
                }
                return tag;
            }
            // Short and array tag ids (2, 7, 11, 12) throw here, though Minecraft reads them.
            default: throw new IOException("Unknown tag type " + id);
        }
    }
}
