/*
 * Adjusts an arrow's vertical velocity at the start of each tick when it has custom gravity
 * through IGravityAffected. If the custom gravity vector is near zero and the multiplier differs
 * from 1, it adds the gap between a base pull of 0.05 per tick and that pull scaled by the
 * multiplier. The client side also eases its stored multiplier back toward 1.
 */
package com.solrelix.mixin;

import com.solrelix.util.IGravityAffected;

import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractArrow.class)
public class AbstractArrowMixin {

    /**
     * Injecte au HEAD du tick : ajuste la vitesse verticale de la flèche selon son multiplicateur de gravité.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void solrelix$applyArrowGravityMultiplier(CallbackInfo ci) {
        AbstractArrow arrow = (AbstractArrow) (Object) this;
        if (arrow.m_9236_() == null) return;
        if (arrow.m_20096_() || arrow.m_20068_()) return;

        if (!(arrow instanceof IGravityAffected ga)) return;
        if (!ga.solrelix$hasCustomGravity()) return;

        double mult = ga.solrelix$getClientItemMultiplier();
        Vec3 gravity = ga.solrelix$getCustomGravityVec();

        // Côté client, sans vecteur de gravité personnalisé : rapproche progressivement le multiplicateur de 1
        if (arrow.m_9236_().f_46443_ && gravity.m_82556_() < 1e-3 && Math.abs(mult - 1.0) > 0.01) {
            // Each pass moves a fifth of the way to 1: 2.0 becomes 1.8, then 1.64, and so on until
            // it is within 0.01.
            mult += (1.0 - mult) * 0.2;
            ga.solrelix$setClientItemMultiplier(mult);
        }

        // This is checked again after easing, so a client multiplier that just came within 0.01 of
        // 1 makes no adjustment this tick.
        if (gravity.m_82556_() < 1e-3 && Math.abs(mult - 1.0) > 0.01) {
            Vec3 vel = arrow.m_20184_();
            double gravityPerTick = 0.05;
            // This is the share of the 0.05 pull to add back. A multiplier of 0.5 gives +0.025, a
            // lighter fall, and 2.0 gives -0.05, an extra pull.
            double cancel = gravityPerTick - gravityPerTick * mult;

            if (mult > 1.0) {
                double horizontalSpeed = Math.sqrt(vel.f_82479_ * vel.f_82479_ + vel.f_82481_ * vel.f_82481_);
                if (horizontalSpeed > 0.1) {
                    // Fast, heavy arrows sink harder: horizontal speed 1.0 with a multiplier of 2
                    // gives strength 0.03, so cancel becomes -0.08.
                    double strength = horizontalSpeed * (mult - 1.0) * 0.03;
                    cancel -= strength;
                }
            }

            arrow.m_20334_(vel.f_82479_, vel.f_82480_ + cancel, vel.f_82481_);
        }
    }
}
