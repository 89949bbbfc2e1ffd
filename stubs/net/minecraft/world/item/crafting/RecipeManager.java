// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

/** The loaded recipes by id; the stand-in has no data packs, so they are given with replaceRecipes. */
public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    public void m_44024_(Iterable<Recipe<?>> recipes) {
        byName.clear();
        for (Recipe<?> recipe : recipes) {
            if (byName.putIfAbsent(recipe.m_6423_(), recipe) != null) {
                throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.m_6423_());
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> recipes = new ArrayList<>();
        for (Recipe<?> recipe : byName.values()) {
            if (recipe.m_6671_() == type) recipes.add((T) recipe);
        }
        return recipes;
    }

    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> recipe : byName.values()) {
            if (recipe.m_6671_() == type && ((T) recipe).m_5818_(container, level)) return Optional.of((T) recipe);
        }
        return Optional.empty();
    }
}
