/*
 * Per-thread stacks of level and position, for nested scopes where LevelContext's single slot
 * would be overwritten. Peeks return the innermost pair, or null when the stack is empty.
 */
package com.solrelix.util;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelContextStack {
    private static final ThreadLocal<Deque<Level>> levels = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<BlockPos>> positions = ThreadLocal.withInitial(ArrayDeque::new);

    private LevelContextStack() {}

    /**
     * ArrayDeque rejects null elements, so a null level or pos throws here. Both deques are pushed
     * together to keep them the same depth.
     */
    public static void push(Level level, BlockPos pos) {
        levels.get().push(level);
        positions.get().push(pos);
    }

    public static void pop() {
        var l = levels.get();
        var p = positions.get();
        // Popping an empty stack does nothing instead of throwing, so an unmatched pop is
        // tolerated.
        if (!l.isEmpty()) l.pop();
        if (!p.isEmpty()) p.pop();
    }

    public static Level peekLevel() {
        return levels.get().peek();
    }

    public static BlockPos peekPos() {
        return positions.get().peek();
    }
}
