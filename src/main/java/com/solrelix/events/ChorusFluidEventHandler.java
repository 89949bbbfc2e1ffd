/*
 * Fires the CHORUS_FLUID_ANOMALY criteria trigger when a ServerPlayer finishes using a stack
 * matching Items.f_42730_, unless the m_76178_ check at the player's m_20183_ position is true.
 */
package com.solrelix.events;

import com.solrelix.init.ModCriteriaTriggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ChorusFluidEventHandler {

    @SubscribeEvent
    public static void onItemConsumed(LivingEntityUseItemEvent.Finish event) {
        // Non-player entities and players that are not ServerPlayer instances are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getItem().m_150930_(Items.f_42730_)) {
                // A true result here stops the handler, so the trigger fires only when the check
                // is false.
                if (player.m_9236_().m_6425_(player.m_20183_()).m_76178_()) {
                    return;
                }
                ModCriteriaTriggers.CHORUS_FLUID_ANOMALY.trigger(player);
            }
        }
    }
    
}
