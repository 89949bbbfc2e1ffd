/*
 * Handles a client request to pick a block inside one of a machine's selection boxes and to use
 * the fuel item in that machine to pair two machines. The packet carries the machine position, a
 * box index and three offsets, which encode and decode write and read in the same order. On the
 * server, handle runs a chain of checks, clamps the offsets into the chosen box and records the
 * picked position. It then either stores a pending link on the item or completes a two-way link
 * with the machine the item already names. Player messages and the advancement id come from the
 * string table through decrypt.
 */
package com.solrelix.network;

import com.solrelix.util.SelectionUtil;

import java.util.function.Supplier;

import app.blockentity.MachineBlockEntity;
import mod.locator.FuelItem;
import mod.registry.ItemRegistry;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class PlaceItemPacket {
    /**
     * Integer table built in the static block from the byte data, four bytes per entry; read only
     * through intKey.
     */
    private static final int[] intKeys;
    private static final String[] strings;
    /**
     * Parallel to strings: holds, per entry, the stack trace captured on the first decrypt of that
     * entry, so later calls reuse it.
     */
    private static final Object[] stackCache;

    // Unpacks the encoded string table and the integer key table.
    static {
        try {
            char[] lengths = "".toCharArray();
            String packed = "";
            String[] decoded = new String[lengths.length];
            int index = 0;
            int offset = 0;
            do {
                // Each entry's length is stored XOR-masked; offset advances by it, so entries are
                // consecutive slices of the packed text.
                int length = lengths[index] ^ 8047;
                char[] chars = packed.substring(offset, offset + length).toCharArray();
                int pos = 0;
                do {
                    int key;
                    // Six-position repeating key: positions 0, 6, 12… use 23, position 1 uses 142,
                    // position 5 uses 89.
                    switch (pos % 6) {
                        case 1:
                            key = 142;
                            break;
                        case 2:
                            key = 24;
                            break;
                        case 3:
                            key = 190;
                            break;
                        case 4:
                            key = 47;
                            break;
                        case 5:
                            key = 89;
                            break;
                        default:
                            key = 23;
                            break;
                    }
                    chars[pos] ^= key;
                    pos++;
                } while (pos < chars.length);
                decoded[index] = new String(chars).intern();
                offset += length;
                index++;
            } while (index < lengths.length);
            strings = decoded;
            stackCache = new Object[decoded.length];

            intKeys = new int[1];
            byte[] bytes = "".getBytes("");
            int count = 0;
            int byteIndex = 0;
            do {
                // Joins four bytes big-endian; for example bytes 01 02 03 04 give 0x01020304
                // before the XOR mask.
                int value = (bytes[byteIndex] & 0xff) << 24 | ((bytes[byteIndex + 1] & 0xff) << 16
                        | ((bytes[byteIndex + 2] & 0xff) << 8 | bytes[byteIndex + 3] & 0xff));
                intKeys[count] = value ^ 0xaf075236;
                count++;
                byteIndex += 4;
            } while (byteIndex < bytes.length);
        } catch (Throwable thrown) {
            // Any failure while unpacking propagates unchanged and aborts class initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked generic cast lets a checked throwable escape without a throws clause; the
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static int intKey(int id, int seed) {
        // Selects a table slot by XORing id, mixes in seed and id, then adds fixed constants; int
        // arithmetic wraps on overflow.
        return ((intKeys[id ^ 0x7d8f02d2] ^ seed ^ id) + 53352 ^ 0xa0f9) + 26448 + 34678 + 30709 + 43398;
    }

    // Decodes a table entry; the key also depends on the first caller's class and method name.
    private static String decrypt(byte salt, char charSalt, int id, int seed, int extra) {
        int index = id ^ 0xc41cbaa6;
        char[] chars = strings[index].toCharArray();
        StackTraceElement[] trace = (StackTraceElement[]) stackCache[index];
        if (trace == null) {
            trace = new Throwable().getStackTrace();
            stackCache[index] = trace;
        }
        // Element 0 is decrypt itself, so element 1 is the method that called it.
        StackTraceElement caller = trace[1];
        int callerKey = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0x6d92;
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 29) {
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 230;
                    break;
                case 4:
                    key = 219;
                    break;
                case 5:
                    key = 156;
                    break;
                case 6:
                    key = 194;
                    break;
                case 7:
                    key = 52;
                    break;
                case 8:
                    key = 129;
                    break;
                case 9:
                    key = 192;
                    break;
                case 10:
                    key = 191;
                    break;
                case 11:
                    key = 222;
                    break;
                case 12:
                    key = 84;
                    break;
                case 13:
                    key = 136;
                    break;
                case 14:
                    key = 33;
                    break;
                case 15:
                    key = 81;
                    break;
                case 16:
                    key = 60;
                    break;
                case 17:
                    key = 119;
                    break;
                case 18:
                    key = 129;
                    break;
                case 19:
                    key = 55;
                    break;
                case 20:
                    key = 150;
                    break;
                case 21:
                    key = 99;
                    break;
                case 22:
                    key = 130;
                    break;
                case 23:
                    key = 113;
                    break;
                case 24:
                    key = 55;
                    break;
                case 25:
                    key = 11;
                    break;
                case 26:
                    key = 153;
                    break;
                case 27:
                    key = 46;
                    break;
                case 28:
                    key = 231;
                    break;
                default:
                    key = 62;
                    break;
            }
            // Every argument, the position and the caller key feed the XOR, so changing any
            // constant at a call site, or moving the call to another method, changes the decoded
            // text.
            chars[pos] = (char) (chars[pos] ^ key ^ 0xb135 ^ pos ^ callerKey ^ id ^ extra ^ salt ^ charSalt ^ seed);
        }
        return new String(chars).intern();
    }

    /**
     * Immutable request data, set once by the constructor or decode.
     */
    private final BlockPos pos; private final int boxIndex;private final int offsetX;private final int offsetY;private final int offsetZ;
    
    public PlaceItemPacket(BlockPos pos, int boxIndex, int offsetX, int offsetY, int offsetZ) {
        this.pos = pos; this.boxIndex = boxIndex;this.offsetX = offsetX; this.offsetY = offsetY;this.offsetZ = offsetZ;
    }
    
    /**
     * The write order here must match the read order in decode exactly.
     */
    public static void encode(PlaceItemPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos); buf.m_130130_(packet.boxIndex);buf.writeInt(packet.offsetX);buf.writeInt(packet.offsetY);buf.writeInt(packet.offsetZ);
    }
    
    public static PlaceItemPacket decode(FriendlyByteBuf buf) {
        return new PlaceItemPacket(buf.m_130135_(), buf.m_130242_(),buf.readInt(), buf.readInt(), buf.readInt());
    }
    
    /**
     * Resolves an advancement from a namespace and path taken from the table; a missing
     * advancement counts as not earned.
     */
    private static boolean hasRequiredAdvancement(ServerPlayer player) {
        Advancement advancement = player.m_20194_().m_129889_().m_136041_(new ResourceLocation(decrypt((byte) -3, '\u4e95', -1004750170, -687415019, 827802433), decrypt((byte) 74, (char) 31860, -1004750169, 1905662344, 566656257)));
        if (advancement == null) return false;
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }
    
    public static void handle(PlaceItemPacket packet, Supplier<NetworkEvent.Context> supplier){
        NetworkEvent.Context context = supplier.get();
        // The world work runs later as a queued task, while the packet is marked handled right
        // away at the end of this method.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // No sending player means nothing to check against, so the request is dropped.
            if (sender == null) return;
            // Reach is checked before the block entity is looked up.
            if (!ModMessages.inReach(sender, packet.pos)) return;
            BlockEntity blockEntity = sender.m_9236_().m_7702_(packet.pos);
            if (!(blockEntity instanceof MachineBlockEntity machine)) return;
            if (!machine.hasUpgrade((Item) ItemRegistry.LINK_UPGRADE.get())) return;
            // Besides a missing box, this is the only early rejection that tells the player why.
            if (!hasRequiredAdvancement(sender)) {
                sender.m_5661_(Component.m_237115_(decrypt((byte) -120, '\ud135', -1004750172, 75865126, 1000925513)), true);
                return;
            }
            // The inventory slot index is derived through intKey rather than written as a literal.
            ItemStack stack = machine.getInventory().getStackInSlot(intKey(0x7d8f02d2, 0x84837a34));
            // An empty slot or a non-fuel item ends the request silently.
            if (stack.m_41619_() || !(stack.m_41720_() instanceof FuelItem)) return;
            AABB box = SelectionUtil.getBoxAt(machine.getSelections(), packet.boxIndex);
            if (box == null) { sender.m_5661_(Component.m_237115_(decrypt((byte) 2, '\ub6e8', -1004750171, 2068416365, -1106165309)), true); return;}
                    
            // Box sizes are truncated to ints and raised to at least 1, so a box thinner than one
            // block still has one cell.
            int sizeX = Math.max(1, (int) box.m_82362_()); int sizeY = Math.max(1, (int) box.m_82376_());int sizeZ = Math.max(1, (int) box.m_82385_());
            // Each offset is clamped to 0..size-1; for a box 3 wide, offset 5 becomes 2 and offset
            // -1 becomes 0.
            int clampX = Math.max(0, Math.min(sizeX - 1, packet.offsetX)); int clampY = Math.max(0, Math.min(sizeY - 1, packet.offsetY));int clampZ = Math.max(0, Math.min(sizeZ - 1, packet.offsetZ));
            BlockPos target = new BlockPos((int)box.f_82288_ + clampX, (int)box.f_82289_ + clampY, (int)box.f_82290_ + clampZ);
            
            ServerLevel level = (ServerLevel) sender.m_9236_();
            // The picked position is saved before any link branch, so it sticks even when a later
            // branch returns early.
            machine.setSelectedPos(target);
            BlockPos linkedPos = FuelItem.getLinkedPos(stack);
            String dimension = level.m_46472_().m_135782_().toString();
            
            // No link on the item yet: remember this machine, its dimension and the picked
            // position.
            if (linkedPos == null) {
                FuelItem.storeLink(stack, packet.pos, dimension, target);
                machine.sync(); sender.m_5661_(Component.m_237115_(decrypt((byte) -53, (char) 27679, -1004750174, 1511913694, -303507060)), true);
            } else {
                String linkedDimension = FuelItem.getLinkedDimension(stack);
                // Matching position alone is not enough; the same coordinates in another dimension
                // are another machine.
                boolean sameMachine = linkedPos.equals(packet.pos) && linkedDimension != null && linkedDimension.equals(dimension);
                // Re-picking on the linked machine itself only updates the stored target.
                if (sameMachine) {
                    FuelItem.storeLink(stack, packet.pos, dimension, target);
                    machine.sync(); sender.m_5661_(Component.m_237115_(decrypt((byte) 65, '\ud434', -1004750173, 575394529, -1221413044)), true);
                    return;
                }
                // Turns the stored dimension string back into a level key; an unknown dimension
                // returns silently and keeps the link.
                ServerLevel linkedLevel = linkedDimension != null ? sender.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(linkedDimension))) : null;
                if (linkedLevel == null) return;
                
                BlockEntity linkedEntity = linkedLevel.m_7702_(linkedPos);
                // If the linked machine is gone or lost its upgrade, the player is told and the
                // item's link is cleared so it can start over.
                if (!(linkedEntity instanceof MachineBlockEntity other) || !other.hasUpgrade((Item) ItemRegistry.LINK_UPGRADE.get())) { sender.m_5661_(Component.m_237115_(decrypt((byte) 69, '\u01ec', -1004750176, 2136571109, 278772870)), true); FuelItem.clearLink(stack); return;}
                
                // A link without a stored target ends silently, leaving the item unchanged.
                BlockPos linkedTarget = FuelItem.getLinkedTarget(stack); if (linkedTarget == null) return;
                // Cross-link: each machine gets the other's picked position, dimension and machine
                // position.
                other.setLink(target, level.m_46472_(), packet.pos);
                machine.setLink(linkedTarget, linkedLevel.m_46472_(), linkedPos);
                // The item's link is cleared after pairing so it can start a new one.
                FuelItem.clearLink(stack);
                sender.m_5661_(Component.m_237115_(decrypt((byte) -103, (char) 39465, -1004750175, 549781963, -1555993040)), true);
            }
        });
        context.setPacketHandled(true);
    }
}
