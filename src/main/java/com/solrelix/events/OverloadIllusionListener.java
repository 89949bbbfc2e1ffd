/*
 * At the end of each server-side player tick, scans the player's inventory stacks for four
 * reactive machine items and notes whether any has a stored overload above zero and whether any
 * has none. When an overloaded one is seen, a boolean is written under a key in the player's
 * persistent data, and it stays there across scans. A later scan that finds a non-overloaded copy
 * while that key is set fires ILLUSION_OF_BYPASS and passes the key to m_128473_.
 */
package com.solrelix.events;

import com.solrelix.init.ModItems;
import com.solrelix.init.ModCriteriaTriggers;

import com.solrelix.util.OverloadPersistence;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix")
public class OverloadIllusionListener {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Returning on the start phase and on non-server players limits the scan to one run per
        // tick, on the server only.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;

        // Only checks every few ticks
        if (player.f_19797_ % 20 != 0)
            return;

        // Items to scan for
        Item[] reactiveItems = {
                ModItems.GRAVITY_CONTROLLER.get(),
                ModItems.CRAFTING_CONFIGURATOR.get(),
                ModItems.PROPERTY_CORRECTOR.get(),
                ModItems.SEISMIC_GENERATOR.get()
        };

        boolean hasOverloaded = false;
        boolean hasNonOverloaded = false;

        for (ItemStack stack : player.m_150109_().f_35974_) {
            for (Item reactive : reactiveItems) {
                if (stack.m_150930_(reactive)) {
                    // A stored overload of zero or less counts as non-overloaded.
                    if (OverloadPersistence.getStoredOverload(stack) > 0) {
                        hasOverloaded = true;
                    } else {
                        hasNonOverloaded = true;
                    }
                }
            }
        }

        CompoundTag persistentData = player.getPersistentData();

        // Nothing here writes false when no overloaded item is found, so the mark survives scans
        // without one.
        if (hasOverloaded) {
            persistentData.m_128379_("solrelix_held_overloaded_machine", true);
        }

        // The mark is written before this check, so holding both kinds in one scan fires the
        // trigger at once.
        if (hasNonOverloaded
                && persistentData.m_128471_("solrelix_held_overloaded_machine")) {
            ModCriteriaTriggers.ILLUSION_OF_BYPASS.trigger(player);
            persistentData.m_128473_("solrelix_held_overloaded_machine");
        }
    }
}
