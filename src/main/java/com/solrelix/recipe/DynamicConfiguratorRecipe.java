package com.solrelix.recipe;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.init.ModRecipeSerializers;
import com.solrelix.util.ZoneManager;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A crafting recipe bound to one Crafting Configurator and one target item.
 * Whether it matches is decided by asking the configurator at match time.
 */
public class DynamicConfiguratorRecipe implements CraftingRecipe {

    private final CraftingConfiguratorBlockEntity owner;
    private final Item target;

    public DynamicConfiguratorRecipe(CraftingConfiguratorBlockEntity owner, Item target) {
        this.owner = owner;
        this.target = target;
    }

    /**
     * A grid matches if the owner configurator is not removed, is active and complete,
     * is the configurator resolved for the grid, and its pattern yields this recipe's target.
     */
    public boolean matches(CraftingContainer container, Level level) {
        // The owner's own state is checked first, so a removed, inactive or incomplete
        // configurator rejects the grid before any configurator lookup is made.
        if (owner.m_58901_() || !owner.isActive() || !owner.isStructureComplete()) return false;

        CraftingConfiguratorBlockEntity resolved = ZoneManager
                .findConfigurator(level, null, null, container);
        // Identity comparison: when several configurators could serve the grid, only the recipe
        // bound to the resolved one may match.
        if (resolved != owner) return false;

        ItemStack matched = owner.matchMatrix(container);
        // A non-empty result for a different item belongs to another recipe instance of the same
        // owner, so it is rejected here.
        return !matched.m_41619_() && matched.m_150930_(target);
    }

    public ItemStack assemble(CraftingContainer container, RegistryAccess registryAccess) {
        // The output ignores the grid contents and is always a fresh stack of the target.
        return new ItemStack(target);
    }

    /**
     * A 3×3 grid gives 9 and fits; a 2×2 grid gives 4 and does not.
     */
    @Override
    public boolean m_8004_(int width, int height) {
        // Accepts any grid with at least nine slots.
        return width * height >= 9;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return new ItemStack(target);
    }

    @Override
    public ResourceLocation m_6423_() {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(target);
        // The id is unique per owner position and target item path, e.g.
        // solrelix:dynamic/<position value>/<item path>. An unregistered target uses "unknown".
        return new ResourceLocation("solrelix",
                "dynamic/" + owner.m_58899_().m_121878_() + "/"
                        + (itemId != null ? itemId.m_135815_() : "unknown"));
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeSerializers.DYNAMIC_CONFIGURATOR.get();
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) {
        return assemble(container, access);
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        return matches(container, level);
    }
}
