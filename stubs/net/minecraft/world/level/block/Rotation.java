// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90;

    private static final Direction[] CLOCKWISE = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** Turns a horizontal direction by this rotation; vertical directions stay. */
    public Direction m_55954_(Direction direction) {
        if (direction.m_122434_() == Direction.Axis.Y) return direction;
        for (int i = 0; i < 4; i++) {
            if (CLOCKWISE[i] == direction) return CLOCKWISE[(i + ordinal()) % 4];
        }
        return direction;
    }
}
