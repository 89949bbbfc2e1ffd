// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");

    static <T extends Recipe<?>> RecipeType<T> m_44119_(String name) {
        RecipeType<T> type = new RecipeType<>() {
            @Override
            public String toString() {
                return name;
            }
        };
        ForgeRegistries.RECIPE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
