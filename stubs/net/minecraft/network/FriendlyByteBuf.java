// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// Backed by a growable byte array with separate reader and writer indexes (netty's ByteBuf is not here).
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    private void ensureWritable(int n) {
        if (writerIndex + n > data.length) data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + n));
    }

    private void ensureReadable(int n) {
        if (readerIndex + n > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + n + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    public FriendlyByteBuf writeByte(int v) {
        ensureWritable(1);
        data[writerIndex++] = (byte) v;
        return this;
    }

    public byte readByte() {
        ensureReadable(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensureWritable(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] dst) {
        ensureReadable(dst.length);
        System.arraycopy(data, readerIndex, dst, 0, dst.length);
        readerIndex += dst.length;
        return this;
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int v) {
        writeByte(v >>> 24);
        writeByte(v >>> 16);
        writeByte(v >>> 8);
        return writeByte(v);
    }

    public int readInt() {
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | readByte() & 0xFF;
    }

    public FriendlyByteBuf writeLong(long v) {
        writeInt((int) (v >>> 32));
        return writeInt((int) v);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeFloat(float v) {
        return writeInt(Float.floatToIntBits(v));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double v) {
        return writeLong(Double.doubleToLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf m_130064_(BlockPos pos) {
        return writeLong(pos.m_121878_());
    }

    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    public FriendlyByteBuf m_130070_(String s) {
        return m_130072_(s, MAX_STRING_LENGTH);
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) {
            // Bad lengths throw IllegalArgumentException here and in m_130136_, where Minecraft
            // throws netty's EncoderException or DecoderException.
            throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    public String m_130136_(int maxLength) {
        int len = m_130242_();
        if (len > maxLength * 3) throw new IllegalArgumentException("The received encoded string buffer length is longer than maximum allowed (" + len + " > " + maxLength * 3 + ")");
        if (len < 0) throw new IllegalArgumentException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[len];
        readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130085_(ResourceLocation id) {
        return m_130070_(id.toString());
    }

    public ResourceLocation m_130281_() {
        return new ResourceLocation(m_130136_(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            TagIo.write(tag, new DataOutputStream(bytes));
            return writeBytes(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompoundTag m_130260_() {
        InputStream in = new InputStream() {
            @Override
            public int read() {
                // Past the written data readByte throws IndexOutOfBoundsException, so a short
                // buffer surfaces as that unchecked exception rather than as an end-of-stream
                // IOException wrapped by the catch below.
                return readByte() & 0xFF;
            }
        };
        try {
            // No size limit is applied while reading, unlike Minecraft, which caps network NBT
            // with an NbtAccounter.
            return TagIo.readCompound(new DataInputStream(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes presence, the item's registry name, the count and the tag. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            return writeBoolean(false);
        }
        writeBoolean(true);
        // Minecraft writes the item's numeric registry id as a VarInt rather than its name, and
        // includes the tag only for items that can be damaged or that override multiplayer NBT;
        // this stub sends the name and always the full tag.
        m_130085_(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        writeByte(stack.m_41613_());
        return m_130079_(stack.m_41783_());
    }

    public ItemStack m_130267_() {
        if (!readBoolean()) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(m_130281_());
        ItemStack stack = new ItemStack(item, readByte());
        stack.m_41751_(m_130260_());
        return stack;
    }

    public <T> void m_236828_(Collection<T> values, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(values.size());
        for (T v : values) writer.accept(this, v);
    }

    public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
        int size = m_130242_();
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(reader.apply(this));
        return list;
    }
}
