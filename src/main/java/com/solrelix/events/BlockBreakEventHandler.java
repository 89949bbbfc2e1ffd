package com.solrelix.events;

import app.blockentity.BlockEntityWithLinks;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Handles block break events for custom configured blocks.
 */
@Mod.EventBusSubscriber(
    modid = "solrelix",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class BlockBreakEventHandler {
    
    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level)) {
            return;
        }
        
        if (level.f_46443_) {
            return;
        }
        
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        Block block = state.m_60734_();
        
        BlockEntityWithLinks entity = ShapeRegistry.findAt(level, pos);
        if (entity == null) {
            return;
        }
        
        String blockLink = entity.getLink(block, decryptString((byte) -8, 560214216, (byte) 13, 1037258433, (char) 24248));
        String itemLink = entity.getLink(block, decryptString((byte) 3, 560214217, (byte) 42, 429968866, (char) 61703));
        String xpLink = entity.getLink(block, decryptString((byte) 68, 560214218, (byte) 120, 1881081193, (char) 48318));
        String creativeBypassLink = entity.getLink(block, decryptString((byte) 89, 560214219, (byte) -81, 658422406, (char) 664));
        
        if (blockLink == null && itemLink == null && xpLink == null && creativeBypassLink == null) {
            return;
        }
        
        event.setCanceled(true);
        
        Player player = event.getPlayer();
        if (player != null && !player.m_7500_()) {
            ItemStack tool = player.m_21205_();
            tool.m_41686_(level, state, pos, player);
        }
        
        boolean allowCreativeBypass = (creativeBypassLink == null) ? true : Boolean.parseBoolean(
            creativeBypassLink);
        
        if (itemLink != null) {
            ResourceLocation itemId = new ResourceLocation(itemLink);
            Item item = ForgeRegistries.ITEMS.getValue(itemId);
            if (item != null) {
                ItemStack stack = new ItemStack(item);
                Block.m_49840_(level, pos, stack);
            }
        } else if (allowCreativeBypass) {
            Block.m_49840_(level, pos, new ItemStack(block));
        }
        
        if (xpLink != null) {
            try {
                int xp = Integer.parseInt(xpLink);
                if (xp > 0) {
                    ExperienceOrb.m_147082_((ServerLevel) level, Vec3.m_82512_(pos), xp);
                }
            } catch (NumberFormatException e) {
            }
        }
        
        if (blockLink != null) {
            ResourceLocation resLoc = new ResourceLocation(blockLink);
            Block replacement = ForgeRegistries.BLOCKS.getValue(resLoc);
            if (replacement != null) {
                level.m_7731_(pos, replacement.m_49966_(), 3);
            } else {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        } else {
            level.m_7471_(pos, false);
        }
    }
    private static final String[] encryptedStrings;
    private static final Object[] callerTraces;

    // Unpacks the length-prefixed string table; chars are rotated by 3 bits and xored with the key
    static {
        String[] strings = new String[4];
        int key = 15160;
        String packed = "";
        int packedLength = packed.length();
        int offset = 0;
        int count = 0;
        do {
            char segmentLength = packed.charAt(offset);
            int start = offset + 1;
            char[] chars = packed.substring(start, start + segmentLength).toCharArray();
            int i = 0;
            do {
                char c = chars[i];
                if (i % 2 == 0) {
                    chars[i] = (char) ((c >>> 3 | c << 13) & 0xFFFF ^ key);
                } else {
                    chars[i] = (char) ((c << 3 | c >>> 13) & 0xFFFF ^ key);
                }
                i++;
            } while (i < chars.length);
            strings[count] = new String(chars);
            count++;
            offset = offset + segmentLength + 1;
        } while (offset < packedLength);
        encryptedStrings = strings;
        callerTraces = new Object[strings.length];
    }

    // Decodes a table entry with the call arguments and the calling class and method as key
    private static String decryptString(byte salt1, int id, byte salt2, int salt0, char salt3) {
        int index = id ^ 0x216430c8;
        char[] chars = encryptedStrings[index].toCharArray();
        
        StackTraceElement[] trace = (StackTraceElement[]) callerTraces[index];
        if (trace == null) {
            trace = new Throwable().getStackTrace();
            callerTraces[index] = trace;
        }
        StackTraceElement caller = trace[1];
        int ctx = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0xd9b2;
        
        for (int i = 0; i < chars.length; i++) {
            int dynamicKey = switch (i % 16) {
                case 1 -> 132;
                case 2 -> 199;
                case 3 -> 152;
                case 4 -> 63;
                case 5 -> 131;
                case 6 -> 151;
                case 7 -> 109;
                case 8 -> 132;
                case 9 -> 56;
                case 10 -> 100;
                case 11 -> 246;
                case 12 -> 23;
                case 13 -> 49;
                case 14 -> 96;
                case 15 -> 85;
                default -> 245;
            };
            chars[i] ^= i ^ dynamicKey ^ 0x1c97 ^ id ^ ctx ^ salt0 ^ salt1 ^ salt2 ^ salt3;
        }
        return new String(chars).intern();
    }

}
