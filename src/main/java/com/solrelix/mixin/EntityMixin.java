/*
 * Adds per-entity gravity state to every Entity and applies it to the entity's motion. Callers set
 * a constant gravity vector with solrelix$applyCustomGravity or a point source with
 * solrelix$applyPointGravity, and the reset methods turn them off again.
 * solrelix$applyGravityPhysics runs at the tail of each tick, and LivingEntityMixin also calls it
 * after aiStep. It reads the current motion, adds the constant vector, then pulls the entity
 * toward the centre or pushes it away, and writes the motion back only if one of these changed it.
 * The client item multiplier is only stored here; ItemEntityMixin reads and updates it.
 */
package com.solrelix.mixin;

import com.solrelix.util.IGravityAffected;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class EntityMixin implements IGravityAffected {
    /**
     * Set by solrelix$applyCustomGravity. The vector is only applied while this is true and the
     * vector has a non-zero component.
     */
    @Unique
    private boolean customGravityActive = false;
    @Unique
    private Vec3 customGravity = Vec3.f_82478_;
    @Unique
    private boolean pointGravityActive = false;
    @Unique
    private Vec3 gravityCenter = Vec3.f_82478_;
    /**
     * Added to the motion on each pass, along the unit direction to the centre, before the speed
     * cap of 0.35 is applied.
     */
    @Unique
    private double pointGravityForce = 0.0D;
    @Unique
    private boolean pointGravityPush = false;
    /**
     * Only stored here. ItemEntityMixin eases it back toward 1 on the client and uses it to scale
     * item gravity, and solrelix$resetCustomGravity sets it back to 1.
     */
    @Unique
    private double clientItemMultiplier = 1.0D;
    @Shadow public boolean f_19863_;
    @Shadow public boolean f_19861_;
    @Shadow public abstract Vec3 m_20184_();
    @Shadow public abstract void m_20256_(Vec3 v);
    @Shadow public abstract double m_20185_();
    @Shadow public abstract double m_20186_();
    @Shadow public abstract double m_20189_();
    @Shadow public float f_19789_; // fallDistance

    @Override
    public void solrelix$setClientItemMultiplier(final double multiplier) {
        this.clientItemMultiplier = multiplier;
    }

    @Override
    public double solrelix$getClientItemMultiplier() {
        return this.clientItemMultiplier;
    }

    @Override
    public void solrelix$applyCustomGravity(final Vec3 gravity) {
        this.customGravity = gravity;
        this.customGravityActive = true;
    }

    @Override
    public void solrelix$resetCustomGravity() {
        this.customGravityActive = false;
        this.customGravity = Vec3.f_82478_;
        this.clientItemMultiplier = 1.0D;
    }

    @Override
    public void solrelix$applyPointGravity(final Vec3 center, final double force, final boolean push) {
        this.gravityCenter = center;
        this.pointGravityForce = force;
        this.pointGravityPush = push;
        this.pointGravityActive = true;
    }

    /**
     * Clears the active flag and the centre but leaves the force and push mode as they are; the
     * next solrelix$applyPointGravity overwrites all four fields.
     */
    @Override
    public void solrelix$resetPointGravity() {
        this.pointGravityActive = false;
        this.gravityCenter = Vec3.f_82478_;
    }

    @Override
    public boolean solrelix$hasCustomGravity() {
        return this.customGravityActive;
    }

    @Override
    public Vec3 solrelix$getCustomGravityVec() {
        return this.customGravity;
    }

    @Override
    public boolean solrelix$isPointGravity() {
        return this.pointGravityActive;
    }

    @Override
    public Vec3 solrelix$getGravityCenter() {
        return this.gravityCenter;
    }

    @Override
    public double solrelix$getPointGravityForce() {
        return this.pointGravityForce;
    }

    @Override
    public boolean solrelix$isPushGravity() {
        return this.pointGravityPush;
    }

    /**
     * Runs after tick has finished, so the gravity adjustment works on the motion that tick left
     * behind.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void injectCustomGravityTickTail(final CallbackInfo callback) {
        this.solrelix$applyGravityPhysics();
    }

    @Override
    public void solrelix$applyGravityPhysics() {
        Vec3 motion = this.m_20184_();
        // Stays false when neither kind of gravity is active, so such entities never have their
        // motion written back.
        boolean gravityWasModified = false;

        // Apply constant custom gravity
        if (this.customGravityActive
                && (this.customGravity.f_82479_ != 0.0D
                || this.customGravity.f_82480_ != 0.0D
                || this.customGravity.f_82481_ != 0.0D)) {
            motion = new Vec3(
                    motion.f_82479_ + this.customGravity.f_82479_,
                    motion.f_82480_ + this.customGravity.f_82480_,
                    motion.f_82481_ + this.customGravity.f_82481_
            );
            // The fall distance grows by half the new speed only when the squared speed is above
            // 0.01, that is, a speed above 0.1. For example, a speed of 0.4 adds 0.2 per pass.
            final double speedSquared = motion.m_82556_();

            if (speedSquared > 0.01D) {
                this.f_19789_ = (float) (this.f_19789_ + motion.m_82553_() * 0.5D);
            }
            gravityWasModified = true;
        }

        // Apply point gravity (pull or push)
        if (this.pointGravityActive) {
            final Vec3 currentPos = new Vec3(this.m_20185_(), this.m_20186_(), this.m_20189_());
            // This distance picks one of three cases: out of range, inside the pull core, or
            // normal pull or push.
            final double distanceToCenter = currentPos.m_82554_(this.gravityCenter);

            // 1. Out of Range -> Turn the Gravity off
            if (distanceToCenter > 32.0D) {
                this.pointGravityActive = false;
                this.gravityCenter = Vec3.f_82478_;
                this.pointGravityForce = 0.0D;

                // Past 32 the point source switches itself off. Any constant gravity added above
                // is already in the motion, which is written scaled to a tenth, and the early
                // return skips the common write at the end.
                motion = motion.m_82490_(0.1); // damping
                this.m_20256_(motion);
                return;
            }

            // 2. Damp inside the core, otherwise pull or push
            boolean handledCollision = false;
            // Only pull mode has a core. Within 1.5 the motion is halved on each pass instead of
            // being pulled further, so the entity settles near the centre. A pushing source always
            // applies its force, however close the entity is.
            if (!this.pointGravityPush && distanceToCenter < 1.5D) {
                // Damp motion inside the core
                motion = motion.m_82490_(0.5);
                handledCollision = true;
            }

            if (!handledCollision) {
                final Vec3 directionToCenter = this.gravityCenter.m_82546_(currentPos).m_82541_();
                Vec3 appliedDirection = directionToCenter;

                // Invert the direction if push is active to repel the entity!
                if (this.pointGravityPush) {
                    appliedDirection = directionToCenter.m_82490_(-1.0);
                }

                // Add gravity force based on direction
                final Vec3 targetMotion = motion.m_82549_(appliedDirection.m_82490_(this.pointGravityForce));

                // Cap the resulting speed
                final double maxSpeed = 0.35D;
                // Caps the combined speed at 0.35 and keeps its direction. For example, motion
                // (0.3, 0, 0) plus a force of 0.2 toward +x gives a speed of 0.5, which is
                // rescaled to 0.35 along x.
                if (targetMotion.m_82553_() > maxSpeed) {
                    motion = targetMotion.m_82541_().m_82490_(maxSpeed);
                } else {
                    motion = targetMotion;
                }
            }

            this.f_19789_ = 0.0f; // point gravity resets the fall distance
            gravityWasModified = true;
        }

        // Write the calculated motion back into the entity
        if (gravityWasModified) {
            this.m_20256_(motion);
        }
    }
}
