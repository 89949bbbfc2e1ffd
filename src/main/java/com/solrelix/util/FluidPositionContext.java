package com.solrelix.util;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Holds the level and position of the fluid block currently being processed.
 *
 * <h3>Nesting protection</h3>
 * Unlike {@link FurnacePositionContext} (which uses a single-slot "latest wins" model),
 * this class uses a thread-local <em>stack</em>, so a nested {@code push()} does not
 * overwrite the outer entry and each {@code pop()} only removes the most recent one.
 * The peek methods always return the most recently pushed entry.
 */
public final class FluidPositionContext {

    private FluidPositionContext() {}

    /**
     * The two stacks run in parallel and must stay at the same depth. Push and pop always change
     * both.
     */
    private static final ThreadLocal<Deque<Level>>    LEVEL = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<BlockPos>> POS   = ThreadLocal.withInitial(ArrayDeque::new);

    /**
     * @param level the level the fluid block is in
     * @param pos   the fluid block's position
     */
    public static void push(Level level, BlockPos pos) {
        // ArrayDeque rejects null, so both arguments must be non-null. Level is pushed first, so a
        // null pos would leave the stacks at different depths.
        LEVEL.get().push(level);
        POS.get().push(pos);
    }

    public static void pop() {
        Deque<Level>    lStack = LEVEL.get();
        Deque<BlockPos> pStack = POS.get();
        // Popping an empty stack does nothing; the peeks then return null.
        if (!lStack.isEmpty()) lStack.pop();
        if (!pStack.isEmpty()) pStack.pop();
    }

    public static Level peekLevel() {
        return LEVEL.get().peek();
    }

    public static BlockPos peekPos() {
        return POS.get().peek();
    }
}
