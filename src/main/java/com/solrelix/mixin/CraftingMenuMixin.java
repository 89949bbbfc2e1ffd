/*
 * Redirects crafting-grid updates to a CraftingConfiguratorBlockEntity that ZoneManager finds for
 * the menu's position, the player and the grid. When an active configurator matches the grid, its
 * result replaces the vanilla one. When it doesn't match but the vanilla recipe would produce an
 * item the configurator keeps a matrix for, the result is emptied instead. In both cases the
 * result slot and the menu's m_150404_ entry are set and, on the server, a slot packet is sent
 * before vanilla is cancelled. In every other case vanilla crafting runs.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;

import com.solrelix.util.ZoneManager;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin sur CraftingMenu — Virtual Crafting.
 *
 * Réagit au changement de la grille : remplace le résultat par celui de la config active,
 * ou le vide si la recette vanilla produit un objet géré par cette config.
 */
@Mixin(CraftingMenu.class)
public abstract class CraftingMenuMixin extends AbstractContainerMenu {

    /**
     * Shadowed so the static injection can read the block position of a CraftingMenu.
     */
    @Shadow @Final private ContainerLevelAccess f_39350_;

    protected CraftingMenuMixin(MenuType<?> type, int id) {
        super(type, id);
    }

    @Inject(
            method = "slotChangedCraftingGrid",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void interceptCraftingGrid(AbstractContainerMenu menu, Level level, Player player,
            CraftingContainer inputContainer, ResultContainer resultContainer, CallbackInfo ci) {
        
        // Déterminer la position du bloc
        BlockPos pos = player.m_20183_();
        // Starts from the player's position. A CraftingMenu whose access yields a position uses
        // that instead, and orElse keeps the player's position otherwise.
        if (menu instanceof CraftingMenu craftingMenu) {
            pos = ((CraftingMenuMixin) (Object) craftingMenu).f_39350_
                    .m_6721_((l, p) -> p)
                    .orElse(player.m_20183_());
        }

        // Tenter le Virtual Crafting
        CraftingConfiguratorBlockEntity config = ZoneManager.findConfigurator(level, pos, player, inputContainer);
        // A missing or inactive configurator leaves vanilla crafting untouched.
        if (config != null && config.isActive()) {
            ItemStack result = config.matchMatrix(inputContainer);
            if (!result.m_41619_()) {
                resultContainer.m_6836_(0, result.m_41777_());
                menu.m_150404_(0, result.m_41777_());
                // Only the server sends the packet, and only to a ServerPlayer, setting slot 0 of
                // this menu.
                if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                    sp.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182425_(), 0, result.m_41777_()));
                }
                // Cancelling keeps vanilla from recomputing the result and overwriting the virtual
                // one.
                ci.cancel();
                return;
            } else {
                // Pas de résultat virtuel : on vide le résultat si la recette vanilla produit un objet de la config
                Optional<CraftingRecipe> recipe = level.m_7465_().m_44015_(RecipeType.f_44107_, inputContainer, level);
                if (recipe.isPresent()) {
                    ItemStack vanillaResult = recipe.get().m_8043_(level.m_9598_());
                    // Matching uses only the output's m_41720_() value, so the recipe is blocked
                    // whatever its count or other data.
                    if (config.getSavedMatrices().containsKey(vanillaResult.m_41720_())) {
                        resultContainer.m_6836_(0, ItemStack.f_41583_);
                        menu.m_150404_(0, ItemStack.f_41583_);
                        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
                            sp.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(menu.f_38840_, menu.m_182425_(), 0, ItemStack.f_41583_));
                        }
                        ci.cancel();
                        return;
                    }
                }
            }
        }
    }
}
