/*
 * Keeps a shared list of PropertyCorrectorBlockEntity shapes and answers queries over it: which
 * shape's zone box holds a block position, whether a shape's box meets another's, and what special
 * property values shapes give an item or block. Each query scans in registration order, skips
 * shapes failing its checks, and returns the first hit. The copy-on-write list lets register and
 * unregister run while a scan walks its own snapshot.
 */
package com.solrelix.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

public class ShapeRegistry {

    private static final List<PropertyCorrectorBlockEntity> shapes = new CopyOnWriteArrayList<>();

    public static void register(PropertyCorrectorBlockEntity shape) {
        // contains uses equals, so a shape already listed is not added again and unregister's
        // single remove drops it.
        if (!shapes.contains(shape)) {
            shapes.add(shape);
        }
    }

    public static void unregister(PropertyCorrectorBlockEntity shape) {
        shapes.remove(shape);
    }

    public static void clear() {
        shapes.clear();
    }

    public static PropertyCorrectorBlockEntity findAt(Level level, BlockPos pos) {
        if (pos == null || level == null || shapes.isEmpty()) {
            return null;
        }
        for (PropertyCorrectorBlockEntity shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (shape.m_58904_() != level) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isStructureComplete()) {
                continue;
            }
            // Tests the block's centre: if the three m_1233xx_ calls return 3, 64 and -2, the
            // point checked is (3.5, 64.5, -1.5).
            if (shape.getQuantumZoneBox() != null && shape.getQuantumZoneBox().m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) {
                return shape;
            }
        }
        return null;
    }

    public static boolean overlapsOther(PropertyCorrectorBlockEntity shape) {
        Level level = shape.m_58904_();
        if (level == null) {
            return false;
        }
        // ofNullable turns a missing zone box into an empty list, so a shape without a box
        // overlaps nothing.
        List<AABB> candidate = java.util.stream.Stream.ofNullable(shape.getQuantumZoneBox()).toList();
        if (candidate.isEmpty()) {
            return false;
        }
        // Other shapes are filtered only by identity, Level instance and isActive, not by m_58901_
        // or isStructureComplete as in findAt.
        for (PropertyCorrectorBlockEntity other : shapes) {
            if (other == shape) {
                continue;
            }
            if (other.m_58904_() != level) {
                continue;
            }
            if (!other.isActive()) {
                continue;
            }
            for (AABB candidateBox : candidate) {
                for (AABB otherBox : java.util.stream.Stream.ofNullable(other.getQuantumZoneBox()).toList()) {
                    if (candidateBox.m_82381_(otherBox)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasItemProperty(Item item, String propertyName) {
        for (PropertyCorrectorBlockEntity shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isStructureComplete()) {
                continue;
            }
            // Any non-null value counts, even "false".
            if (shape.getSpecialProperties(item).get(propertyName) != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesItemProperty(Item item, String propertyName, String value) {
        for (PropertyCorrectorBlockEntity shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isStructureComplete()) {
                continue;
            }
            String stored = shape.getSpecialProperties(item).get(propertyName);
            if (stored == null) {
                continue;
            }
            // Case is ignored, so a stored "TRUE" matches "true".
            if (stored.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getItemProperty(Item item, String propertyName) {
        for (PropertyCorrectorBlockEntity shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isStructureComplete()) {
                continue;
            }
            // The first shape with a value wins; values from later shapes are never seen.
            String value = shape.getSpecialProperties(item).get(propertyName);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static boolean hasBlockProperty(Block block, String propertyName) {
        for (PropertyCorrectorBlockEntity shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isStructureComplete()) {
                continue;
            }
            String value = shape.getSpecialProperties(block.m_5456_()).get(propertyName);
            if (value == null) {
                continue;
            }
            // Only "true" in any case counts; "yes" or "1" parse as false and the scan moves on.
            if (Boolean.parseBoolean(value)) {
                return true;
            }
        }
        return false;
    }
}
