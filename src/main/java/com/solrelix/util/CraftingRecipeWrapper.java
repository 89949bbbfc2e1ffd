/*
 * Wraps an existing crafting recipe and keeps its pattern test, size check, ingredients, id,
 * serializer and book category. It replaces only the output with a fixed stack held by this
 * wrapper. Every result query gets a fresh copy of that stack.
 */
package com.solrelix.util;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * A vanilla crafting recipe that answers with a Crafting Configurator's result instead of its own.
 */
public class CraftingRecipeWrapper implements CraftingRecipe {

    private final CraftingRecipe delegate;
    private final ItemStack result;

    public CraftingRecipeWrapper(CraftingRecipe delegate, ItemStack result) {
        this.delegate = delegate;
        // Keeps a private copy, so later edits to the caller's stack do not change this recipe's
        // output.
        this.result = result.m_41777_();
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        // The grid must still fit the wrapped recipe's pattern; only what it yields changes.
        return delegate.m_5818_(container, level);
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        // A new copy on each craft, so a consumer that changes or shrinks the returned stack
        // cannot alter later results.
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return delegate.m_8004_(width, height);
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        // Displayed result and crafted result are the same stack.
        return result.m_41777_();
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return delegate.m_7527_();
    }

    @Override
    public ResourceLocation m_6423_() {
        // Shares the wrapped recipe's id, so lookups by id find the wrapper in its place.
        return delegate.m_6423_();
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return delegate.m_7707_();
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return delegate.m_245232_();
    }
}
