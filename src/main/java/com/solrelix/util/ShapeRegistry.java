package com.solrelix.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.blockentity.BlockEntityWithLinks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

public class ShapeRegistry {

    private static final List<BlockEntityWithLinks> shapes = new CopyOnWriteArrayList<>();

    public static void register(BlockEntityWithLinks shape) {
        if (!shapes.contains(shape)) {
            shapes.add(shape);
        }
    }

    public static void unregister(BlockEntityWithLinks shape) {
        shapes.remove(shape);
    }

    public static void clear() {
        shapes.clear();
    }

    public static BlockEntityWithLinks findAt(Level level, BlockPos pos) {
        if (pos == null || level == null || shapes.isEmpty()) {
            return null;
        }
        for (BlockEntityWithLinks shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (shape.m_58904_() != level) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isEnabled()) {
                continue;
            }
            if (shape.contains(pos)) {
                return shape;
            }
        }
        return null;
    }

    public static boolean overlapsOther(BlockEntityWithLinks shape) {
        Level level = shape.m_58904_();
        if (level == null) {
            return false;
        }
        List<AABB> candidate = shape.getBounds();
        if (candidate.isEmpty()) {
            return false;
        }
        for (BlockEntityWithLinks other : shapes) {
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
                for (AABB otherBox : other.getBounds()) {
                    if (candidateBox.m_82381_(otherBox)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean hasItemProperty(Item item, String propertyName) {
        for (BlockEntityWithLinks shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isEnabled()) {
                continue;
            }
            if (shape.getItemProperty(item, propertyName) != null) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesItemProperty(Item item, String propertyName, String value) {
        for (BlockEntityWithLinks shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isEnabled()) {
                continue;
            }
            String value2 = shape.getItemProperty(item, propertyName);
            if (value2 == null) {
                continue;
            }
            if (value2.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getItemProperty(Item item, String propertyName) {
        for (BlockEntityWithLinks shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isEnabled()) {
                continue;
            }
            String value = shape.getItemProperty(item, propertyName);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public static boolean hasBlockProperty(Block block, String propertyName) {
        for (BlockEntityWithLinks shape : shapes) {
            if (shape.m_58901_()) {
                continue;
            }
            if (!shape.isActive()) {
                continue;
            }
            if (!shape.isEnabled()) {
                continue;
            }
            String value = shape.getBlockProperty(block, propertyName);
            if (value == null) {
                continue;
            }
            if (Boolean.parseBoolean(value)) {
                return true;
            }
        }
        return false;
    }
}
