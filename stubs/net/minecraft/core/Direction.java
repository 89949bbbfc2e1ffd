// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.core;

/**
 * Each opposite is an index into this declaration order, so DOWN's 1 gives UP and WEST's 5 gives
 * EAST.
 */
public enum Direction {
    DOWN(1, Axis.Y, 0, -1, 0),
    UP(0, Axis.Y, 0, 1, 0),
    NORTH(3, Axis.Z, 0, 0, -1),
    SOUTH(2, Axis.Z, 0, 0, 1),
    WEST(5, Axis.X, -1, 0, 0),
    EAST(4, Axis.X, 1, 0, 0);

    private final int opposite;
    private final Axis axis;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int opposite, Axis axis, int stepX, int stepY, int stepZ) {
        this.opposite = opposite;
        this.axis = axis;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public Direction m_122424_() {
        return values()[opposite];
    }

    public Axis m_122434_() {
        return axis;
    }

    public int m_122429_() {
        return stepX;
    }

    public int m_122430_() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    public enum Axis {
        X, Y, Z
    }
}
