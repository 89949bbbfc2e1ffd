/*
 * Reads selection boxes from an item stack and derives bounds, containment, volume and a Selection
 * from them. ConfigurableItem stacks are read through that class's per-index accessors for indices
 * 0 to 4. WaypointItem stacks yield at most one box spanning two stored positions. getBounds,
 * getMinPos, getMaxPos, getBoxAt and the non-ConfigurableItem paths of containsPos, getVolume and
 * getSelection all build on getSelectionBoxes, so changes to box construction there reach every
 * one of them.
 */
package com.solrelix.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mod.locator.ConfigurableItem;
import mod.locator.WaypointItem;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the selection boxes held by a WaypointItem or ConfigurableItem stack and derives
 * bounds, containment and volume from them.
 */
public final class SelectionUtil {
    private static final int[] keyTable;

    static {
        // Packs the string's bytes four at a time into big-endian ints and XORs each with a fixed
        // constant; trailing bytes beyond a multiple of four are ignored.
        byte[] raw = "\u00b0n[\u00f8".getBytes(StandardCharsets.ISO_8859_1);
        int count = raw.length / 4;
        keyTable = new int[count];
        for (int i = 0; i < count; i++) {
            int word = (raw[i * 4] & 0xff) << 24 | (raw[i * 4 + 1] & 0xff) << 16 | (raw[i * 4 + 2] & 0xff) << 8
                    | raw[i * 4 + 3] & 0xff;
            keyTable[i] = word ^ -690635672;
        }
    }

    /**
     * Static-only holder; no instances.
     */
    private SelectionUtil() {
    }

    // Derives an int constant from the decoded key table.
    private static int mix(int index, int value) {
        // The table index is index XOR a constant, so a caller's index must map into keyTable's
        // bounds or the lookup throws ArrayIndexOutOfBoundsException.
        return ((keyTable[index ^ 0xd01eb4c7] ^ value ^ index) - 6397 - 40540 ^ 0x5b85 ^ 0xc3dc) - 11231 ^ 0xf581
                ^ 0x7829 ^ 0xb215;
    }

    public static boolean isSelectionTool(ItemStack stack) {
        return stack.m_41720_() instanceof WaypointItem || stack.m_41720_() instanceof ConfigurableItem;
    }

    public static List<AABB> getSelectionBoxes(ItemStack stack) {
        List<AABB> boxes = new ArrayList<>();
        // An empty stack yields an empty list without checking the item type.
        if (!stack.m_41619_()) {
            if (stack.m_41720_() instanceof ConfigurableItem) {
                // Absent boxes are skipped, so the list holds zero to five boxes in index order.
                for (int index = 0; index < 5; index++) {
                    AABB box = ConfigurableItem.getBoxAt(stack, index);
                    if (box != null) {
                        boxes.add(box);
                    }
                }
            } else if (stack.m_41720_() instanceof WaypointItem) {
                BlockPos pos1 = WaypointItem.getStoredPos(stack);
                BlockPos pos2 = WaypointItem.getFallbackPos(stack);
                // Both positions are required; if either is missing, the stack contributes no box.
                if ((pos1 != null) && (pos2 != null)) {
                    // Corners are sorted per axis and the max side is extended by 1 so both end
                    // blocks lie inside; (2,5,3) and (0,5,4) give a box from (0,5,3) to (3,6,5).
                    boxes.add(new AABB(Math.min(pos1.m_123341_(), pos2.m_123341_()), Math.min(pos1.m_123342_(), pos2.m_123342_()), Math.min(pos1.m_123343_(), pos2.m_123343_()), Math.max(pos1.m_123341_(), pos2.m_123341_()) + 1.0, Math.max(pos1.m_123342_(), pos2.m_123342_()) + 1.0, Math.max(pos1.m_123343_(), pos2.m_123343_()) + 1.0));
                }
            }
        }
        return boxes;
    }

    @Nullable
    public static AABB getBounds(ItemStack stack) {
        AABB bounds = null;
        for (AABB box : getSelectionBoxes(stack)) {
            // The first box seeds the result; with no boxes, null is returned.
            if (bounds == null) {
                bounds = box;
            } else {
                bounds = bounds.m_82367_(box);
            }
        }
        return bounds;
    }

    public static boolean containsPos(ItemStack stack, BlockPos pos) {
        // ConfigurableItem decides containment per index itself rather than through the boxes.
        if (stack.m_41720_() instanceof ConfigurableItem) {
            for (int index = 0; index < 5; index++) {
                if (ConfigurableItem.containsPos(stack, index, pos)) {
                    return true;
                }
            }
            return false;
        }
        AABB bounds = getBounds(stack);
        // Tests the block's center against the combined bounds, so pos (2,5,3) is checked at
        // (2.5,5.5,3.5).
        return (bounds != null)
                && bounds.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    @Nullable
    public static BlockPos getMinPos(ItemStack stack) {
        AABB bounds = getBounds(stack);
        return bounds == null ? null : BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_);
    }

    @Nullable
    public static BlockPos getMaxPos(ItemStack stack) {
        AABB bounds = getBounds(stack);
        // Subtracting 1 undoes the +1 extension from getSelectionBoxes, so the box (0,5,3) to
        // (3,6,5) gives max pos (2,5,4).
        return bounds == null ? null : BlockPos.m_274561_(bounds.f_82291_ - 1.0, bounds.f_82292_ - 1.0, bounds.f_82293_ - 1.0);
    }

    public static double getVolume(ItemStack stack) {
        if (stack.m_41720_() instanceof ConfigurableItem) {
            double volume = 0;
            for (int index = 0; index < 5; index++) {
                volume += ConfigurableItem.getVolume(stack, index);
            }
            // Both branches clamp a sum of zero or less to 1, matching Selection's stored volume;
            // a stack with no boxes reports 1.
            return (volume > 0) ? volume : 1;
        }
        double volume = 0;
        for (AABB box : getSelectionBoxes(stack)) {
            volume += box.m_82362_() * box.m_82376_() * box.m_82385_();
        }
        return (volume > 0) ? volume : 1;
    }

    public static Selection getSelection(ItemStack stack) {
        List<ConfigurableItem.SelectionPart> parts = new ArrayList<>();
        if (stack.m_41720_() instanceof ConfigurableItem) {
            for (int index = 0; index < 5; index++) {
                // Null parts are skipped, so the Selection holds only present indices in index
                // order.
                ConfigurableItem.SelectionPart part = ConfigurableItem.getPart(stack, index);
                if (part != null) {
                    parts.add(part);
                }
            }
        } else {
            for (AABB box : getSelectionBoxes(stack)) {
                // The array length comes from mix and must be at least 6, since indices 0 to 5 are
                // written next, or this throws.
                int[] flags = new int[mix(-803294009, -1002568829 ^ 0x729afbc8)];
                flags[0] = 1;
                flags[1] = 1;
                flags[2] = 1;
                flags[3] = 0;
                flags[4] = 0;
                flags[5] = 0;
                // Every non-ConfigurableItem box becomes a DEFAULT part with a null third
                // argument, so Selection.intersects counts it on overlap alone.
                parts.add(new ConfigurableItem.SelectionPart(box, ConfigurableItem.ModeOption.DEFAULT, null, flags));
            }
        }
        return new Selection(parts);
    }

    @Nullable
    public static AABB getBoxAt(ItemStack stack, int index) {
        // Non-ConfigurableItem stacks expose only their combined bounds, at index 0; any other
        // index gives null.
        return (stack.m_41720_() instanceof ConfigurableItem) ? ConfigurableItem.getBoxAt(stack, index)
                : ((index == 0) ? getBounds(stack) : null);
    }
}
