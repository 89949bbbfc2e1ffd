/*
 * Keeps a charge per UUID in a static map; each increaseCharge call adds CHARGE_STEP and getCharge
 * reads it back, with 0 for unknown ids and a null id never stored.
 */
package com.solrelix.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ChargeTracker {
    public static final float CHARGE_STEP = 0.1f;
    public static final float CHARGE_LIMIT = 10.0f;

    private static final Map<UUID, Float> charges = new HashMap<>();

    private ChargeTracker() {
    }

    public static float increaseCharge(UUID uuid) {
        if (uuid == null) {
            return 0.0f;
        }
        float newCharge = charges.getOrDefault(uuid, 0.0f) + CHARGE_STEP;
        // Caps the stored value, e.g. 9.95 plus 0.1 is saved as 10.0.
        newCharge = Math.min(CHARGE_LIMIT, newCharge);
        charges.put(uuid, newCharge);
        return newCharge;
    }

    public static float getCharge(UUID uuid) {
        return charges.getOrDefault(uuid, 0.0f);
    }
}
