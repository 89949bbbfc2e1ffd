package com.solrelix.client;

/**
 * Tiny client-side helper for animating a float value toward a target over N ticks.
 * No dependencies — just static state + a tick advancer.
 * Constructor is private: everything is accessed via the static API.
 */
public final class SmoothValue {

    private static float current    = 0f;
    private static float target     = 0f;
    private static float step       = 0f;

    private SmoothValue() {}

    /** Set a new target. */
    public static void setTarget(float t, int totalTicks) {
        target = t;
        float distance = Math.abs(t - current);
        step = totalTicks > 0 ? distance / totalTicks : distance;
        if (step <= 0f) step = 1f; // no distance to cover: fall back to a unit step
    }

    /** Advance one tick. */
    public static void approach() {
        if (current < target) current = Math.min(target, current + step);
        else if (current > target) current = Math.max(target, current - step);
    }

    public static float getCurrent() { return current; }
}
