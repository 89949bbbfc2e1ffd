/*
 * At the head of each item tick, scales the normal downward pull on a dropped item by a stored
 * multiplier, but only while custom gravity is active with a vector that is effectively zero.
 * Items with no level, and items for which m_20096_ or m_20068_ returns true, are skipped. On the
 * client the multiplier first eases toward 1, so the scaling fades out over a few ticks.
 */
package com.solrelix.mixin;

import com.solrelix.util.IGravityAffected;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemEntity.class)
public class ItemEntityMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void solrelix$applyItemGravityMultiplier(final CallbackInfo callback) {
        final ItemEntity item = (ItemEntity) (Object) this;
        if (item.m_9236_() == null || item.m_20096_() || item.m_20068_()) {
            return;
        }

        if (item instanceof IGravityAffected gravityTarget && gravityTarget.solrelix$hasCustomGravity()) {
            double currentMultiplier = gravityTarget.solrelix$getClientItemMultiplier();
            final Vec3 gravityVector = gravityTarget.solrelix$getCustomGravityVec();

            // 1. The client smoothly moves the multiplier back towards 1 (only when the custom gravity vector is zero)
            if (item.m_9236_().f_46443_ && gravityVector.m_82556_() < 0.001) {
                if (Math.abs(currentMultiplier - 1.0D) > 0.01D) {
                    // Each tick closes a quarter of the gap to 1 and stops once within 0.01. For
                    // example, 0 becomes 0.25, then 0.4375, then about 0.578.
                    currentMultiplier += (1.0D - currentMultiplier) * 0.25D;
                    gravityTarget.solrelix$setClientItemMultiplier(currentMultiplier);
                }
            }

            // 2. Scale vanilla item gravity only when the custom gravity vector is zero
            if (gravityVector.m_82556_() < 0.001) {
                if (Math.abs(currentMultiplier - 1.0D) > 0.01D) {
                    final Vec3 currentMotion = item.m_20184_();

                    final double gravityForce = 0.04D;
                    // Adds back the share of an assumed 0.04 per-tick gravity that the multiplier
                    // removes. A multiplier of 0.5 adds 0.02 and a multiplier of 0 adds the full
                    // 0.04. A multiplier of 2 adds -0.04, so the item falls harder.
                    final double appliedY = currentMotion.f_82480_ + (gravityForce - gravityForce * currentMultiplier);

                    // With a multiplier of 0, stop any downward motion
                    double finalY = appliedY;
                    if (currentMultiplier == 0.0D && finalY < 0.0D) {
                        finalY = 0.0D;
                    }

                    item.m_20334_(currentMotion.f_82479_, finalY, currentMotion.f_82481_);
                }
            }
        }
    }
}
