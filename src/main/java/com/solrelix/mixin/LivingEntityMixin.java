/*
 * After each aiStep of a living entity with constant or point gravity active, adds back 0.08 of
 * vertical motion when it is moving down and the constant vector has no downward part. It then
 * runs the EntityMixin gravity pass. Entities for which m_20068_ or m_5833_ returns true skip the
 * add-back but still get the gravity pass.
 */
package com.solrelix.mixin;

import com.solrelix.util.IGravityAffected;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
public class LivingEntityMixin {
    @Inject(method = "aiStep", at = @At("TAIL"))
    private void injectGravityAfterAiStep(final CallbackInfo callback) {
        final LivingEntity entity = (LivingEntity) (Object) this;

        if (entity instanceof IGravityAffected gravityTarget) {
            if (gravityTarget.solrelix$hasCustomGravity() || gravityTarget.solrelix$isPointGravity()) {

                // Only for entities with gravity that are not spectators
                if (!entity.m_20068_() && !entity.m_5833_()) {
                    final Vec3 motion = entity.m_20184_();
                    final Vec3 gravity = gravityTarget.solrelix$getCustomGravityVec();

                    // When falling while the custom gravity has no downward part, give back vanilla's 0.08 gravity
                    if (motion.f_82480_ < 0.0D && gravity.f_82480_ >= 0.0D) {
                        // For example, a downward motion of -0.5 with a gravity y of 0 becomes
                        // -0.42 before the gravity pass runs.
                        entity.m_20256_(motion.m_82520_(0.0D, 0.08D, 0.0D));
                    }
                }

                gravityTarget.solrelix$applyGravityPhysics();
            }
        }
    }
}
