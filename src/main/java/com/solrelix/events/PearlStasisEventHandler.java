/*
 * Fires SUSPENDED_TRANSIT when an ender pearl teleports a server player whose pearl has an
 * f_19797_ of at least 200.
 */
package com.solrelix.events;

import com.solrelix.init.ModCriteriaTriggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix")
public class PearlStasisEventHandler {
    @SubscribeEvent
    public static void onEnderPearlTeleport(EntityTeleportEvent.EnderPearl event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        ThrownEnderpearl pearl = event.getPearlEntity();
        // A null pearl, or a value of 199 or less, returns before the trigger; exactly 200 passes.
        if (pearl == null || pearl.f_19797_ < 200)
            return;

        ModCriteriaTriggers.SUSPENDED_TRANSIT.trigger(player);
    }
}
