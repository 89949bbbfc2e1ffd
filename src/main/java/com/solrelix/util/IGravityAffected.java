/*
 * The contract the gravity packets drive on the client. It covers a custom gravity vector, point
 * gravity (center, force, push flag), a per-tick physics hook and a client item multiplier, with
 * apply/reset or set/get pairs for each.
 */
package com.solrelix.util;

import net.minecraft.world.phys.Vec3;

public interface IGravityAffected {
    void solrelix$applyCustomGravity(Vec3 gravity);
    void solrelix$resetCustomGravity();

    void solrelix$applyPointGravity(Vec3 center, double force, boolean push);
    void solrelix$resetPointGravity();

    boolean solrelix$hasCustomGravity();
    Vec3 solrelix$getCustomGravityVec();

    boolean solrelix$isPointGravity();
    Vec3 solrelix$getGravityCenter();
    double solrelix$getPointGravityForce();
    boolean solrelix$isPushGravity();
    void solrelix$applyGravityPhysics();

    void solrelix$setClientItemMultiplier(double multiplier);
    double solrelix$getClientItemMultiplier();

    /**
     * Reports false unless an implementer overrides it.
     */
    default boolean solrelix$isInGround() {
        return false;
    }
}
