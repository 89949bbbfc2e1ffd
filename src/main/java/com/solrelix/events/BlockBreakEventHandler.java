/*
 * Replaces normal block breaking wherever ShapeRegistry.findAt returns a
 * PropertyCorrectorBlockEntity that sets special properties for the broken block. Four optional
 * string keys are read: breakInto, breakLoot, blockExperience and blockDropSelf. If any of them is
 * present, the event is cancelled and the handler performs the break itself in a fixed order: tool
 * handling, a drop, an experience orb, then replacing or clearing the block.
 */
package com.solrelix.events;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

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
        
        // Levels with f_46443_ set stop here; the later cast to ServerLevel relies on this check.
        if (level.f_46443_) {
            return;
        }
        
        BlockPos pos = event.getPos();
        BlockState state = event.getState();
        Block block = state.m_60734_();
        
        // With no entity at this position, the normal break runs unchanged.
        PropertyCorrectorBlockEntity entity = ShapeRegistry.findAt(level, pos);
        if (entity == null) {
            return;
        }
        
        // Each key triggers its own getSpecialProperties lookup; a null result means that property
        // is unset.
        String blockLink = entity.getSpecialProperties(block.m_5456_()).get("breakInto");
        String itemLink = entity.getSpecialProperties(block.m_5456_()).get("breakLoot");
        String xpLink = entity.getSpecialProperties(block.m_5456_()).get("blockExperience");
        String dropSelfLink = entity.getSpecialProperties(block.m_5456_()).get("blockDropSelf");
        
        // If no key is set, the event stays uncancelled and normal breaking proceeds.
        if (blockLink == null && itemLink == null && xpLink == null && dropSelfLink == null) {
            return;
        }
        
        // After cancelling, every effect below comes only from this handler.
        event.setCanceled(true);
        
        Player player = event.getPlayer();
        // For a null player, or one for which m_7500_ is true, the held tool is never touched.
        if (player != null && !player.m_7500_()) {
            ItemStack tool = player.m_21205_();
            tool.m_41686_(level, state, pos, player);
        }
        
        // If blockDropSelf is absent, this defaults to true; anything other than a
        // case-insensitive "true" (for example "1") disables the self-drop.
        boolean dropSelf = (dropSelfLink == null) ? true : Boolean.parseBoolean(
            dropSelfLink);
        
        // breakLoot takes precedence, so a set id suppresses the self-drop even when dropSelf is
        // true, and only a non-null registry result is dropped, as a single item.
        if (itemLink != null) {
            ResourceLocation itemId = new ResourceLocation(itemLink);
            Item item = ForgeRegistries.ITEMS.getValue(itemId);
            if (item != null) {
                ItemStack stack = new ItemStack(item);
                Block.m_49840_(level, pos, stack);
            }
        } else if (dropSelf) {
            Block.m_49840_(level, pos, new ItemStack(block));
        }
        
        if (xpLink != null) {
            try {
                // A non-numeric value such as "ten" falls into the empty catch, and values of zero
                // or below spawn nothing; "5" spawns orbs worth 5.
                int xp = Integer.parseInt(xpLink);
                if (xp > 0) {
                    ExperienceOrb.m_147082_((ServerLevel) level, Vec3.m_82512_(pos), xp);
                }
            } catch (NumberFormatException e) {
            }
        }
        
        // An unregistered breakInto id falls back to Blocks.f_50016_; both branches write with
        // flag 3, while an unset key calls m_7471_ with false.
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

}
