/*
 * Registers one recipe serializer, "dynamic_configurator", whose three overrides each throw
 * UnsupportedOperationException. The registry still gets an id for the type, but any attempt to
 * read such a recipe from JSON or from a network buffer, or to write one to a buffer, fails with
 * that exception. register(eventBus) must run on the mod bus for the entry to exist.
 */
package com.solrelix.init;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
        DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "solrelix");

    // Recipes of this type are built in code only; loading or syncing them is unsupported.
    public static final RegistryObject<RecipeSerializer<?>> DYNAMIC_CONFIGURATOR =
        RECIPE_SERIALIZERS.register("dynamic_configurator", () -> new RecipeSerializer<Recipe<?>>() {
            // The exception is not caught here; it goes to whatever caller asked to parse a JSON
            // recipe of this type.
            @Override
            public Recipe<?> m_6729_(ResourceLocation recipeId, JsonObject json) {
                throw new UnsupportedOperationException("DynamicConfiguratorRecipe cannot be loaded from JSON!");
            }

            // Reading and writing both throw, so a recipe using this serializer can't be sent
            // through a buffer in either direction.
            @Override
            public Recipe<?> m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
                throw new UnsupportedOperationException("DynamicConfiguratorRecipe cannot be read from Network!");
            }

            @Override
            public void m_6178_(FriendlyByteBuf buffer, Recipe<?> recipe) {
                throw new UnsupportedOperationException("DynamicConfiguratorRecipe cannot be written to Network!");
            }
        });

    /**
     * Attaches the register to the mod event bus; called once during setup.
     */
    public static void register(IEventBus eventBus) {
        RECIPE_SERIALIZERS.register(eventBus);
    }
}
