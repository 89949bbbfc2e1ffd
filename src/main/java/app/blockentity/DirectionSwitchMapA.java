/*
 * Turns a Direction ordinal into a switch case number: NORTH 1, SOUTH 2, WEST 3, EAST 4; every
 * other ordinal reads the array default 0.
 */
package app.blockentity;

import net.minecraft.core.Direction;

// Maps Direction ordinals to switch case numbers; constants missing at runtime are skipped.
class DirectionSwitchMapA {

    /**
     * Sized from the runtime enum, so any ordinal is a valid index.
     */
    static final int[] directionOrdinals = new int[Direction.values().length];

    static {
        try {
            directionOrdinals[Direction.NORTH.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            directionOrdinals[Direction.SOUTH.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            directionOrdinals[Direction.WEST.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            directionOrdinals[Direction.EAST.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
