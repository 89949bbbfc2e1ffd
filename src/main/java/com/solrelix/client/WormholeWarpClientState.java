/*
 * Holds one client-side intensity that clientTick moves toward the value set by setTarget, by a
 * fixed step per call and without passing it.
 */
package com.solrelix.client;

public final class WormholeWarpClientState {
    private WormholeWarpClientState() {
    }

    private static float current = 0.0F;
    private static float target = 0.0F;
    private static float stepPerTick = 0.0F;

    public static void setTarget(float newTarget, int rampTicks) {
        target = newTarget;
        float distance = Math.abs(target - current);
        // The step spreads the gap over rampTicks, so going from 0 to 1 over 20 ticks gives 0.05
        // per tick. A zero gap falls back to 1.
        stepPerTick = rampTicks <= 0 ? distance : (distance / rampTicks);
        if (stepPerTick <= 0.0F) {
            stepPerTick = 1.0F;
        }
    }

    public static void clientTick() {
        if (current < target) {
            current = Math.min(target, current + stepPerTick);
        } else if (current > target) {
            current = Math.max(target, current - stepPerTick);
        }
    }

    public static float getIntensity() {
        return current;
    }
}
