/*
 * Listens on the Forge event bus for anvil repairs and fires the MATRIX_MERGED criteria trigger
 * for the server player when the right input matches Items.f_42690_ or has the same m_41720_
 * result as the left input.
 */
package com.solrelix.events;

import com.solrelix.init.ModCriteriaTriggers;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "solrelix",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class AnvilEventHandler {
    
    @SubscribeEvent
    public static void onAnvilUse(AnvilRepairEvent event) {
        // The trigger takes a ServerPlayer, so events from any other entity are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();
        
        // A right stack for which m_41619_ is true ends the handler before either test.
        if (right.m_41619_()) return;
        
        boolean isBook = right.m_150930_(Items.f_42690_);
        // Compared by reference, so stacks count as the same only when both return the identical
        // object.
        boolean sameItem = left.m_41720_() == right.m_41720_();
        
        if (isBook || sameItem) {
            ModCriteriaTriggers.MATRIX_MERGED.trigger(player);
        }
    }
}
