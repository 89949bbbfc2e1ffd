package com.solrelix.events;

import app.blockentity.BlockEntityWithLinks;

import com.solrelix.util.LevelContext;
import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BurnTimeEventHandler {

    @SubscribeEvent
    public static void onBurnTime(FurnaceFuelBurnTimeEvent event) {
        Level level = LevelContext.getLevel();
        BlockPos pos = LevelContext.getPos();
        if (level != null && pos != null) {
            BlockEntityWithLinks blockRSF = ShapeRegistry.findAt(level, pos);

            if (blockRSF == null) return;

            String BURNTIME = blockRSF.getItemValue(event.getItemStack().m_41720_(), decryptString((byte) 75, 1401860166, 1385882050));

            if (BURNTIME == null) return;

            try {
                int burnTime = Integer.parseInt(BURNTIME);
                event.setBurnTime(burnTime);
            } catch (NumberFormatException e) {
                // Invalid number; ignore silently
            }
        }
    }
    private static final String[] encodedStrings;

    private static final Object[] decodeCache;

    static {
        int mask = 11398;
        String[] decoded = new String[1];
        int offset = 0;

        String source = "";
        int len = "".length();
        int i = 0;
        // Each entry is stored as a length character followed by its characters
        do {
            char lenChar = source.charAt(i);
            int start = i + 1;
            char[] charArray = source.substring(start, start + lenChar).toCharArray();

            int j = 0;
            do {
                int bc = charArray[j];
                int key;
                switch (j % 6) {
                    case 1:
                        key = 114;
                        break;
                    case 2:
                        key = 221;
                        break;
                    case 3:
                        key = 246;
                        break;
                    case 4:
                        key = 47;
                        break;
                    case 5:
                        key = 165;
                        break;
                    default:
                        key = 20;
                        break;
                }
                bc = bc ^ key;
                // Even positions rotate right by 2, odd positions rotate left by 2 (16-bit)
                if (j % 2 == 0) {
                    charArray[j] = (char) ((bc >>> 2 | bc << 14) & 0xFFFF ^ mask);
                } else {
                    charArray[j] = (char) ((bc << 2 | bc >>> 14) & 0xFFFF ^ mask);
                }
                j++;
            } while (j < charArray.length);

            decoded[offset] = new String(charArray);
            offset++;
            i = i + lenChar + 1;
        } while (i < len);

        encodedStrings = decoded;

        decodeCache = new Object[decoded.length];
    }


    private static String decryptString(byte seed, int id, int key) {
        int idx = id ^ 0x538EB046;
        char[] chars = encodedStrings[idx].toCharArray();

        StackTraceElement[] steArr = (StackTraceElement[]) decodeCache[idx];
        if (steArr == null) {
            steArr = new Throwable().getStackTrace();
            decodeCache[idx] = steArr;
        }

        // The caller's class and method names are part of the key
        StackTraceElement elem = steArr[1];
        int mix = (elem.getClassName().hashCode() ^ elem.getMethodName().hashCode()) >> 16 ^ 0x6E42;

        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ 0xC3E4 ^ key ^ mix ^ seed ^ id);
        }

        return new String(chars).intern();
    }
}
