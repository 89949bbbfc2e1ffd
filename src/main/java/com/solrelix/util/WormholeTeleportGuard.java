package com.solrelix.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Remembers when each entity last went through a wormhole, so the partner portal it lands in
 * does not send it straight back.
 */
public final class WormholeTeleportGuard {
    public static final long COOLDOWN_TICKS = 100;

    private static final Map<UUID, Long> lastTeleport = new HashMap<>();

    private WormholeTeleportGuard() {
    }

    public static boolean isOnCooldown(UUID uuid, long gameTime) {
        Long last = lastTeleport.get(uuid);
        return last != null && gameTime - last < COOLDOWN_TICKS;
    }

    public static void markTeleported(UUID uuid, long gameTime) {
        lastTeleport.put(uuid, gameTime);
    }

    public static void clear() {
        lastTeleport.clear();
    }
}
