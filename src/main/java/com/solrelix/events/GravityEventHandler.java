/*
 * Scales the distance reported by a living entity's fall by the ratio of its Forge gravity
 * attribute value to 0.08, so lighter or heavier gravity changes fall damage in proportion.
 */
package com.solrelix.events;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class GravityEventHandler {

    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        AttributeInstance gravityAttribute = entity.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        // Entities without the attribute keep the distance the event already holds.
        if (gravityAttribute == null) return;

        double vanillaGravity = 0.08;
        double customGravity  = gravityAttribute.m_22135_();
        // An attribute value of 0.04 gives a multiplier of 0.5, so a 10-block fall is reported as
        // 5.
        double multiplier = customGravity / vanillaGravity;

        // Ratios within 0.01 of 1, meaning values between 0.0792 and 0.0808, leave the distance
        // unchanged.
        if (Math.abs(multiplier - 1.0) > 0.01) {
            float modifiedDistance = (float) (event.getDistance() * multiplier);
            event.setDistance(modifiedDistance);
        }
    }
}
