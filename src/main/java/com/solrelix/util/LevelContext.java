/*
 * Holds one level and block position per thread, so deeper code can read them without parameters.
 * Every set must be paired with clear; getters return null on a thread where nothing was set or
 * after clear. A second set overwrites the first instead of nesting.
 */
package com.solrelix.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelContext {
    private static final ThreadLocal<Level> level = new ThreadLocal<>();
    private static final ThreadLocal<BlockPos> pos = new ThreadLocal<>();

    private LevelContext() {}

    public static void set(Level l, BlockPos p) {
        level.set(l);
        pos.set(p);
    }

    public static void clear() {
        level.remove();
        pos.remove();
    }

    public static Level getLevel() {
        return level.get();
    }

    public static BlockPos getPos() {
        return pos.get();
    }
}
