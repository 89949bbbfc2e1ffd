/*
 * Listens for PlayerBrewedPotionEvent on the Forge bus and fires BREW_LINGERING_POTION for a
 * server player whenever the brewed stack matches Items.f_42739_ via m_150930_.
 */
package com.solrelix.events;

import com.solrelix.init.ModCriteriaTriggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Brewing event handler.
 */
@Mod.EventBusSubscriber(
    modid = "solrelix",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class BrewingEventHandler {
    
    @SubscribeEvent
    public static void onPotionBrewed(PlayerBrewedPotionEvent event) {
        // The trigger needs a ServerPlayer, so any other entity is skipped.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        
        // Any other stack fires nothing.
        if (event.getStack().m_150930_(Items.f_42739_)) {
            ModCriteriaTriggers.BREW_LINGERING_POTION.trigger(player);
        }
    }
}
