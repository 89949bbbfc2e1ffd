package com.solrelix.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Thread-local holder for the level and position of the furnace currently being
 * processed, read back via peekLevel() / peekPos().
 *
 * Single slot: a push replaces any previous value and pop clears it.
 */
public final class FurnacePositionContext {
    private FurnacePositionContext() {}

    private static final ThreadLocal<Level> LEVEL = new ThreadLocal<>();
    private static final ThreadLocal<BlockPos> POS = new ThreadLocal<>();

    /**
     * A nested push overwrites the outer entry. The inner pop then leaves both peeks returning
     * null for the outer caller.
     */
    public static void push(Level level, BlockPos pos) {
        LEVEL.set(level);
        POS.set(pos);
    }

    public static void pop() {
        LEVEL.remove();
        POS.remove();
    }

    public static Level peekLevel() { return LEVEL.get(); }
    public static BlockPos peekPos() { return POS.get(); }
}
