/*
 * Hooks the crafting result slot's take handler so that, on the server only, taking an item plays
 * a sound at the player's position. The sound plays only when a configurator is found for the
 * player's level and position and its saved matrices contain that item's type.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;

import com.solrelix.util.ZoneManager;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin (ResultSlot.class)
public class ResultSlotMixin {

    @Inject (method = "onTake", at = @At ("HEAD"))
    private void onTakeCustomCraft(Player player, ItemStack stack, CallbackInfo ci) {
        // Client-side levels return at once, so the configurator lookup and the sound happen only
        // on the server.
        if (player.m_9236_().f_46443_) return;

        CraftingConfiguratorBlockEntity config = ZoneManager.findConfigurator(player.m_9236_(), player.m_20183_(), player, null);
        // With no configurator, or an item type that has no saved matrix, nothing happens; this
        // HEAD hook never cancels, so the vanilla take handling always runs afterwards.
        if (config == null || !config.getSavedMatrices().containsKey(stack.m_41720_())) return;

        // Play a sound when a custom-crafted item is taken
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
