package com.solrelix.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Counts how many times each player has breached reality through a wormhole.
 */
public final class RealityBreachTracker {
    private static final Map<UUID, Integer> breaches = new HashMap<>();

    private RealityBreachTracker() {
    }

    public static void registerWormholeUse(UUID uuid) {
        if (uuid == null) {
            return;
        }
        breaches.merge(uuid, 1, Integer::sum);
    }
}
