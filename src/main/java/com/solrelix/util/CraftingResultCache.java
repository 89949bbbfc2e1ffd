/*
 * Holds crafting results per container and recipe id, so a result parked by store is handed back
 * once by take and then dropped. Containers are weak keys, so an entry goes away once its
 * container is no longer referenced elsewhere, and both methods lock on the class.
 */
package com.solrelix.util;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

public class CraftingResultCache {

    private static final Map<CraftingContainer, Map<ResourceLocation, ItemStack>> cache = new WeakHashMap<>();

    public static synchronized void store(CraftingContainer container, ResourceLocation recipeId, ItemStack result) {
        cache.computeIfAbsent(container, key -> new ConcurrentHashMap<>())
                .put(recipeId, result);
    }

    public static synchronized ItemStack take(CraftingContainer container, ResourceLocation recipeId) {
        Map<ResourceLocation, ItemStack> perContainer = cache.get(container);
        if (perContainer == null) {
            // With nothing stored for the container, callers get ItemStack.f_41583_ instead of
            // null.
            return ItemStack.f_41583_;
        }
        // remove rather than get, so a second take for the same container and recipe falls back to
        // f_41583_.
        ItemStack result = perContainer.remove(recipeId);
        return result != null ? result : ItemStack.f_41583_;
    }
}
