/*
 * Keeps one tunnel end, side A, on an item stack as three tag entries: a controller position, that
 * controller's dimension id string and a portal position. setSideA writes all three, clear removes
 * all three, and each getter checks only its own key, returning null when that key is absent. The
 * tooltip tests only the controller position to choose between the empty line and the side-A line.
 */
package com.solrelix.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Tunnel Key.
 * Records the controller and portal bound as side A of a tunnel.
 */
public class TunnelKeyItem extends Item {
    public TunnelKeyItem(Properties properties) {
        super(properties);
    }

    /** Binds side A to a controller position, its dimension and a portal position. */
    public static void setSideA(ItemStack stack, BlockPos controllerPos, String dimensionId, BlockPos portalPos) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128356_("AControllerPos", controllerPos.m_121878_());
        tag.m_128359_("AControllerDim", dimensionId);
        tag.m_128356_("APortalPos", portalPos.m_121878_());
    }

    public static void clear(ItemStack stack) {
        // With no tag there is nothing to remove; keys other than these three are left in place.
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            tag.m_128473_("AControllerPos");
            tag.m_128473_("AControllerDim");
            tag.m_128473_("APortalPos");
        }
    }

    @Nullable
    public static BlockPos getControllerPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Each getter checks its key on its own, so a tag holding only some of the three keys
        // gives a mix of values and nulls.
        return tag != null && tag.m_128441_("AControllerPos")
            ? BlockPos.m_122022_(tag.m_128454_("AControllerPos")) : null;
    }

    @Nullable
    public static String getControllerDim(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("AControllerDim") ? tag.m_128461_("AControllerDim") : null;
    }

    @Nullable
    public static BlockPos getPortalPos(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_("APortalPos")
            ? BlockPos.m_122022_(tag.m_128454_("APortalPos")) : null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only the controller position decides the line shown; the dimension and portal position
        // never appear in the tooltip.
        BlockPos ctrl = getControllerPos(stack);
        if (ctrl == null) {
            tooltip.add(Component.m_237115_("item.solrelix.tunnel_key.tooltip.empty").m_130940_(ChatFormatting.GRAY));
        } else {
            tooltip.add(Component.m_237110_("item.solrelix.tunnel_key.tooltip.side_a",
                new Object[]{ ctrl.m_123344_() }).m_130940_(ChatFormatting.YELLOW));
        }
    }
}
