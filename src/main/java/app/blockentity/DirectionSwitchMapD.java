/*
 * Turns a Direction ordinal into a switch case number for six directions: NORTH 1 through DOWN 5,
 * while UP gets a value computed from a packed int table. The static block fills that table first
 * and then the array. It passes any other failure on unchanged, so the failure surfaces from class
 * initialization.
 */
package app.blockentity;

import net.minecraft.core.Direction;

// Maps Direction ordinals to switch case numbers; constants missing at runtime are skipped.
class DirectionSwitchMapD {

    /**
     * Holds the unpacked ints; decodeValue reads it, so it must be filled before the UP entry is
     * set.
     */
    private static final int[] lookupTable;

    static final int[] directionOrdinals = new int[Direction.values().length];

    static {
        try {
            // Unpack the big-endian ints of the table
            int slot = 0;
            int offset = 0;
            lookupTable = new int[1];
            // Four chars become four bytes under ISO-8859-1, so exactly one int fills the one-slot
            // table.
            byte[] bytes = "\u00ee\u00f7=^".getBytes("ISO-8859-1");
            do {
                lookupTable[slot] = ((bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16
                        | (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff) ^ 0xee5edda7;
                slot++;
                offset += 4;
            } while (offset < bytes.length);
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
            try {
                directionOrdinals[Direction.DOWN.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }
            try {
                directionOrdinals[Direction.UP.ordinal()] = decodeValue(0x91d51a25, 0x6e832599);
            } catch (NoSuchFieldError ignored) {
            }
        } catch (Throwable th) {
            // Throws the original throwable as is, not wrapped.
            throw rethrow(th);
        }
    }

    // Recovers an int constant from the packed table.
    private static int decodeValue(int indexKey, int valueKey) {
        // XOR with the same constant turns indexKey back into a slot index, which must fall within
        // lookupTable.
        return ((((lookupTable[indexKey ^ 0x91d51a25] ^ valueKey ^ indexKey) - 53093 ^ 0xb9d5) - 21511 - 43914 ^ 0xca23) + 35858 ^ 0x9d2f) + 27216;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
