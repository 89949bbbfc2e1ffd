/*
 * Records a clicked block position in an item stack's tag and lets other code read it back. Using
 * the item on a block first calls grantAdvancement on the server; while the advancement named by
 * ADVANCEMENT_ID is not done, the player gets a message and nothing is stored. Otherwise,
 * depending on player.m_6144_(), the packed position goes under one key, or under another key with
 * a third key removed, and the player is shown the position. Using it in the air while m_6144_()
 * is true removes two keys. Every tag key, message key and advancement id part comes from decrypt,
 * which reads the table built by the static initializer.
 */
package mod.locator;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class WaypointItem extends Item {

    /**
     * Built from two decrypted parts and read only by grantAdvancement.
     */
    private static final ResourceLocation ADVANCEMENT_ID;
    // Per-string cache of the stack trace captured on first decryption
    private static final Object[] STACK_CACHE;
    /**
     * Decoded once by the static block, then indexed by decrypt, which applies a second,
     * caller-dependent layer on each call.
     */
    private static final String[] ENCRYPTED_STRINGS;

    static {
        char[] lengths = "".toCharArray();
        String packed = "";
        String[] strings = new String[lengths.length];
        int index = 0;
        int offset = 0;
        // Split the packed data into length-prefixed entries and undo the rolling XOR on each
        do {
            // Each entry's length is stored XORed with 32004; offset advances by it, so entries
            // lie end to end in the packed text.
            int length = lengths[index] ^ 32004;
            char[] chars = packed.substring(offset, offset + length).toCharArray();
            int pos = 0;
            do {
                int key;
                // The key cycles every five characters; for example pos 7 gives 7 % 5 = 2, so key
                // 172.
                switch (pos % 5) {
                    case 1:
                        key = 127;
                        break;
                    case 2:
                        key = 172;
                        break;
                    case 3:
                        key = 174;
                        break;
                    case 4:
                        key = 222;
                        break;
                    default:
                        key = 115;
                        break;
                }
                chars[pos] ^= key;
                pos++;
            } while (pos < chars.length);
            strings[index] = new String(chars).intern();
            offset += length;
            index++;
        } while (index < lengths.length);
        ENCRYPTED_STRINGS = strings;
        // One cache slot per table entry, so decrypt can index both arrays with the same index.
        STACK_CACHE = new Object[strings.length];
        // Comes after both arrays are assigned, because decrypt reads ENCRYPTED_STRINGS and
        // STACK_CACHE.
        ADVANCEMENT_ID = new ResourceLocation(
                decrypt(1888221380, 1410750913, (char) 43764, (byte) -97, 1577892883),
                decrypt(1888221383, 702290991, (char) 35848, (byte) -44, -1436782168));
    }

    public WaypointItem(Properties properties) {
        super(properties);
    }

    // Returns true, after telling the player, while the required advancement is not done
    private boolean grantAdvancement(Player player, Level level) {
        // When level.f_46443_ is set this returns false, so the check never blocks callers on that
        // side.
        if (level.f_46443_) {
            return false;
        }
        if (!(player instanceof ServerPlayer)) {
            return false;
        }
        ServerPlayer serverPlayer = (ServerPlayer) player;
        Advancement advancement = serverPlayer.m_20194_().m_129889_().m_136041_(ADVANCEMENT_ID);
        // A missing advancement leaves done false, so the player is blocked just as if it were
        // unfinished.
        boolean done = advancement != null && serverPlayer.m_8960_().m_135996_(advancement).m_8193_();
        if (!done) {
            player.m_5661_(Component.m_237115_(decrypt(1888221385, -2036578963, (char) 14200, (byte) 119, 874884420)), true);
            return true;
        }
        return false;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        // While blocked, nothing is written and the result is chosen by level.f_46443_.
        if (grantAdvancement(player, level)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_) {
            // m_41784_ is used here, while the readers below use m_41783_ and handle a null tag.
            CompoundTag tag = context.m_43722_().m_41784_();
            if (player.m_6144_()) {
                tag.m_128356_(decrypt(1888221384, -2079386197, (char) 13296, (byte) -35, -713016380), pos.m_121878_());
                player.m_5661_(Component.m_237110_(decrypt(1888221387, 1183141023, (char) 52398, (byte) -50, 650527550), new Object[]{pos.m_123344_()}).m_130940_(ChatFormatting.GREEN), true);
            } else {
                tag.m_128356_(decrypt(1888221386, 1132276802, (char) 65206, (byte) 17, 1010689054), pos.m_121878_());
                // Unlike the sneaking branch, this one also removes a second key after writing.
                tag.m_128473_(decrypt(1888221389, -1645218677, (char) 52598, (byte) -11, -524470308));
                player.m_5661_(Component.m_237110_(decrypt(1888221388, -1031160319, (char) 35994, (byte) -4, -1706480730), new Object[]{pos.m_123344_()}).m_130940_(ChatFormatting.GREEN), true);
            }
            player.m_150109_().m_6596_();
        }
        // Returned on both sides once the advancement check has passed.
        return InteractionResult.SUCCESS;
    }

    // The key mixes the arguments with the calling class and method names
    private static String decrypt(int indexKey, int key1, char charKey, byte byteKey, int key2) {
        // The first argument selects the entry; for example 1888221380 ^ 0x708BF8C9 (1888221385)
        // gives index 13.
        int index = indexKey ^ 0x708BF8C9;
        char[] chars = ENCRYPTED_STRINGS[index].toCharArray();
        StackTraceElement[] cached = (StackTraceElement[]) STACK_CACHE[index];
        StackTraceElement[] stackTrace;
        if (cached != null) {
            stackTrace = cached;
        } else {
            // Element 0 is decrypt itself, so element 1 below is the method that called it.
            stackTrace = new Throwable().getStackTrace();
            // After the first call for an index, the cached trace is reused, so the caller key for
            // that entry comes from its first caller.
            STACK_CACHE[index] = stackTrace;
        }
        StackTraceElement caller = stackTrace[1];
        // Shift binds tighter than XOR, so only the upper bits of the combined hash are kept
        // before mixing with 0xC931.
        int callerKey = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0xC931;
        int pos = 0;
        do {
            // Mixing in pos makes equal characters at different positions decode differently.
            int value = chars[pos] ^ pos ^ 0xEBFA;
            int key;
            switch (pos % 13) {
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 136;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 147;
                    break;
                case 5:
                    key = 236;
                    break;
                case 6:
                    key = 167;
                    break;
                case 7:
                    key = 255;
                    break;
                case 8:
                    key = 123;
                    break;
                case 9:
                    key = 103;
                    break;
                case 10:
                    key = 12;
                    break;
                case 11:
                    key = 85;
                    break;
                case 12:
                    key = 2;
                    break;
                default:
                    key = 221;
                    break;
            }
            // The char cast keeps the low 16 bits; byteKey is sign-extended first, so (byte) -97
            // contributes 0xFF9F.
            chars[pos] = (char) (value ^ key ^ key2 ^ indexKey ^ charKey ^ callerKey ^ byteKey ^ key1);
            pos++;
        } while (pos < chars.length);
        return new String(chars).intern();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.f_46443_) {
            // The clearing below happens only when level.f_46443_ is unset and m_6144_() is true;
            // every other case falls through to m_19098_.
            if (player.m_6144_()) {
                // Clearing is also refused while the advancement is unfinished.
                if (grantAdvancement(player, level)) {
                    return InteractionResultHolder.m_19090_(stack);
                }
                CompoundTag tag = stack.m_41783_();
                // With no tag there is nothing to clear, yet the same m_19090_ result is returned.
                if (tag != null) {
                    tag.m_128473_(decrypt(1888221391, -554964590, (char) 40516, (byte) 57, -1141579459));
                    tag.m_128473_(decrypt(1888221390, 956709283, (char) 8131, (byte) 92, 500939292));
                    player.m_5661_(Component.m_237115_(decrypt(1888221377, -1480595352, '\u4235', (byte) 66, -988909346)).m_130940_(ChatFormatting.RED), true);
                    player.m_150109_().m_6596_();
                }
                return InteractionResultHolder.m_19090_(stack);
            }
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Returns null when the stack has no tag or the presence check fails; otherwise the stored
     * long is turned back into a position by BlockPos.m_122022_.
     */
    public static BlockPos getStoredPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        if (!tag.m_128441_(decrypt(1888221376, 938168180, (char) 28644, (byte) 26, -538057504))) return null;
        return BlockPos.m_122022_(tag.m_128454_(decrypt(1888221379, 622064787, (char) 8390, (byte) -33, 1978956837)));
    }

    /**
     * Same null rules as getStoredPos, but its own decrypt calls select the keys it checks and
     * reads.
     */
    public static BlockPos getFallbackPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return null;
        if (!tag.m_128441_(decrypt(1888221378, -1772089385, (char) 24625, (byte) -56, -1634123910))) return null;
        return BlockPos.m_122022_(tag.m_128454_(decrypt(1888221381, 834395888, (char) 26144, (byte) -84, 398554)));
    }
}
