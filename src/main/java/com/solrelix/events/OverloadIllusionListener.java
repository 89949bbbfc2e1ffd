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
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;

        // Only checks every few ticks
        if (player.f_19797_ % 20 != 0)
            return;

        // Items to scan for
        Item[] reactiveItems = {
                (Item) ModItems.GRAVITY_CONTROLLER.get(),
                (Item) ModItems.CRAFTING_CONFIGURATOR.get(),
                (Item) ModItems.PROPERTY_CORRECTOR.get(),
                (Item) ModItems.SEISMIC_GENERATOR.get()
        };

        boolean hasAOE = false;
        boolean hasNonAOE = false;

        for (ItemStack stack : player.m_150109_().f_35974_) {
            for (Item reactive : reactiveItems) {
                if (stack.m_150930_(reactive)) {
                    if (OverloadPersistence.getStoredOverload(stack) > 0) {
                        hasAOE = true;
                    } else {
                        hasNonAOE = true;
                    }
                }
            }
        }

        CompoundTag persistentData = player.getPersistentData();

        if (hasAOE) {
            persistentData.m_128379_("solrelix_held_overloaded_machine", true);
        }

        if (hasNonAOE
                && persistentData.m_128471_("solrelix_held_overloaded_machine")) {
            ModCriteriaTriggers.ILLUSION_OF_BYPASS.trigger(player);
            persistentData.m_128473_("solrelix_held_overloaded_machine");
        }
    }
}
