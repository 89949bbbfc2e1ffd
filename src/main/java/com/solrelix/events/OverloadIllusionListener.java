package com.solrelix.events;

import core.ModRegistry.ItemRegistry;
import core.ModRegistry.ModBusRegistrarD;

import com.solrelix.util.BlockHelper;

import java.io.UnsupportedEncodingException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix")
public class OverloadIllusionListener {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;

        // Only checks every few ticks; the interval comes from the key table
        if (player.f_19797_ % decodeInt(0x07DEB999, 0x80E4621E) != 0)
            return;

        // Items to scan for
        Item[] reactiveItems = {
                (Item) ItemRegistry.firstOverloadItem.get(),
                (Item) ItemRegistry.secondOverloadItem.get(),
                (Item) ItemRegistry.thirdOverloadItem.get(),
                (Item) ItemRegistry.fourthOverloadItem.get()
        };

        boolean hasAOE = false;
        boolean hasNonAOE = false;

        for (ItemStack stack : player.m_150109_().f_35974_) {
            for (Item reactive : reactiveItems) {
                if (stack.m_150930_(reactive)) {
                    if (BlockHelper.getAreaRadius(stack) > 0) {
                        hasAOE = true;
                    } else {
                        hasNonAOE = true;
                    }
                }
            }
        }

        CompoundTag persistentData = player.getPersistentData();

        if (hasAOE) {
            persistentData.m_128379_(decodeString(0xC37BFBA8, (char) 0x87C3, (byte) 0xF0, (byte) 0xAB), true);
        }

        if (hasNonAOE
                && persistentData.m_128471_(decodeString(0xC37BFBA9, (char) 0x6A1B, (byte) 0x28, (byte) 0x0B))) {
            ModBusRegistrarD.overloadIllusion.trigger(player);
            persistentData.m_128473_(decodeString(0xC37BFBAA, (char) 0x153B, (byte) 0x6D, (byte) 0xAF));
        }
    }

    private static final Object[] cache;

    private static final int[] keys;

    private static final String[] strings;

    // Looks up an integer from the decoded key table
    private static int decodeInt(int id, int salt) {
        return (keys[id ^ 0x7DEB999] ^ salt ^ id) - 49021 - 49841 - 11289 + 32094 - 41722 - 64849;
    }

    // Decrypts a string from the table; the key also depends on the calling class and method
    private static String decodeString(int id, char xKey, byte stringId, byte key) {
        char[] s = strings[id ^ 0xC37BFBA8].toCharArray();
        StackTraceElement[] cachedStackTrace = (StackTraceElement[]) cache[id ^ 0xC37BFBA8];
        if (cachedStackTrace == null) {
            cachedStackTrace = (new Throwable()).getStackTrace();
            cache[id ^ 0xC37BFBA8] = cachedStackTrace;
        }
        StackTraceElement element = cachedStackTrace[1];
        int contextHash = element.getClassName().hashCode() ^ element.getMethodName().hashCode();
        int resolvedLine = contextHash >> 16 ^ 0xACB8;
        for (int i = 0; i < s.length; i++) {
            s[i] = (char) (s[i] ^ i ^ key ^ xKey ^ stringId ^ resolvedLine ^ id);
        }
        return (new String(s)).intern();
    }

    // Decodes the string table and the integer key table
    static {
        char[] lengths = "".toCharArray();
        String packed = "";
        String[] decoded = new String[lengths.length];
        int offset = 0;
        int index = 0;
        do {
            int length = lengths[index];
            char[] chars = packed.substring(offset, offset + length).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 6) {
                    case 1:
                        mask = 150;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 182;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask ^ 1414);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
            offset += length;
            index++;
        } while (index < lengths.length);
        strings = decoded;
        cache = new Object[decoded.length];

        byte[] kb;
        try {
            kb = "".getBytes("");
        } catch (UnsupportedEncodingException e) {
            throw new ExceptionInInitializerError(e);
        }
        int len = kb.length / 4;
        keys = new int[len];
        int idx = 0;
        int ki = 0;
        do {
            int ck = (kb[idx] & 0xFF) << 24 | (kb[idx + 1] & 0xFF) << 16 | (kb[idx + 2] & 0xFF) << 8 | kb[idx + 3] & 0xFF;
            ck ^= 0xBC518501;
            keys[ki] = ck;
            idx += 4;
        } while (++ki < len);
    }
}
