/*
 * Adds synthetic crafting recipes to RecipeManager and lets a CraftingConfiguratorBlockEntity
 * change vanilla crafting results. Listing recipes of the f_44107_ type appends every
 * DynamicConfiguratorRecipe from ZoneManager. A lookup of that type, while ZoneManager reports an
 * active zone, first falls back to the first matching synthetic recipe when vanilla found none. If
 * vanilla did find a recipe and an active configurator is found for the container, the recipe is
 * either wrapped with a custom result of the same item or hidden when its result item has a saved
 * matrix.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.recipe.DynamicConfiguratorRecipe;

import com.solrelix.util.CraftingContainers;
import com.solrelix.util.CraftingRecipeWrapper;
import com.solrelix.util.ZoneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(RecipeManager.class)
public class RecipeManagerMixin {
    @SuppressWarnings("unchecked")
    @Inject(method = "getAllRecipesFor(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/List;", at = @At("RETURN"), cancellable = true)
    private <C extends Container, T extends Recipe<C>> void solrelix$injectSynthetic(
            final RecipeType<T> type,
            final CallbackInfoReturnable<List<T>> info) {
        // Only the f_44107_ type is extended. The vanilla list is copied rather than changed in
        // place, and the synthetic recipes are cast to T unchecked because they only ever join
        // this type's list.
        if (type != RecipeType.f_44107_) return;

        final List<DynamicConfiguratorRecipe> linkedRecipes = ZoneManager.getDynamicRecipes();
        // When the synthetic list is empty, vanilla's own list is returned untouched.
        if (linkedRecipes.isEmpty()) return;

        // Append the synthetic crafting recipes to the returned list
        List<T> modifiedList = new ArrayList<>(info.getReturnValue());
        for (DynamicConfiguratorRecipe syntheticRecipe : linkedRecipes) {
            modifiedList.add((T) syntheticRecipe);
        }

        info.setReturnValue(modifiedList);
        info.cancel();
    }

    @Inject(
            method = "getRecipeFor(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Ljava/util/Optional;",
            at = @At("RETURN"),
            cancellable = true
    )
    private <C extends Container, T extends Recipe<C>> void solrelix$interceptRecipeQuery(
            final RecipeType<T> type,
            final C container,
            final Level level,
            final CallbackInfoReturnable<Optional<T>> info
    ) {
        // A null level, a type other than f_44107_ or no active zone leaves vanilla's result as it
        // is.
        if (level == null) return;
        if (type != RecipeType.f_44107_) return;
        if (!ZoneManager.hasActiveZone()) return;

        final Optional<T> vanillaOptional = info.getReturnValue();

        // 1. Try the synthetic recipes when vanilla found none
        if (vanillaOptional.isEmpty()) {
            // Synthetic recipes are matched against a CraftingContainer copy of the given
            // container, and the first match in ZoneManager's order wins.
            final CraftingContainer crafting = CraftingContainers.copyToCraftingContainer(container);
            for (final DynamicConfiguratorRecipe syntheticRecipe : ZoneManager.getDynamicRecipes()) {
                if (syntheticRecipe.matches(crafting, level)) {
                    info.setReturnValue(Optional.of((T) syntheticRecipe));
                    info.cancel();
                    return;
                }
            }
        }

        // 2. Swap or block the result of the vanilla recipe
        final CraftingConfiguratorBlockEntity host = ZoneManager.findConfigurator(level, null, null, container);
        // Swapping needs a vanilla recipe, so an empty lookup that matched no synthetic recipe
        // ends here. Recipes that are not CraftingRecipe instances are also left unchanged.
        if (host == null || !host.isActive() || vanillaOptional.isEmpty()) {
            return;
        }

        final T vanillaRecipe = vanillaOptional.get();

        if (vanillaRecipe instanceof CraftingRecipe craftingRecipe) {
            handleCraftingSwap(info, host, container, level, craftingRecipe);
        }
    }

    private <C extends Container, T extends Recipe<C>> void handleCraftingSwap(
            final CallbackInfoReturnable<Optional<T>> info,
            final CraftingConfiguratorBlockEntity host,
            final C container,
            final Level level,
            final CraftingRecipe vanillaRecipe
    ) {
        // The configurator's result for this exact grid is compared with the vanilla output.
        final CraftingContainer crafting = CraftingContainers.copyToCraftingContainer(container);
        final ItemStack vanillaResult = vanillaRecipe.m_8043_(level.m_9598_());
        final ItemStack customResult = host.matchMatrix(crafting);

        // Strategy 1: the custom result is the same item as the vanilla result, so wrap the recipe with it
        if (!customResult.m_41619_() && ItemStack.m_41656_(customResult, vanillaResult)) {
            info.setReturnValue(Optional.of((T) new CraftingRecipeWrapper(vanillaRecipe, customResult)));
            info.cancel();
            return;
        }

        // Strategy 2: block recipes whose result item is overridden in this area
        if (host.getSavedMatrices().containsKey(vanillaResult.m_41720_())) {
            info.setReturnValue(Optional.empty());
            info.cancel();
        }
    }
}
