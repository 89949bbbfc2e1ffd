// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

// Declaration order is registration order.
public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = make("block", "minecraft:air");
    public static final IForgeRegistry<Fluid> FLUIDS = make("fluid", "minecraft:empty");
    public static final IForgeRegistry<Item> ITEMS = make("item", "minecraft:air");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect", null);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event", null);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make("attribute", null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", "minecraft:pig");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("block_entity_type", null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make("particle_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make("menu", null);
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = make("recipe_type", null);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = make("recipe_serializer", null);

    /**
     * Each registry is built fresh when this class loads, while Forge's fields look up registries
     * its registry manager already holds.
     */
    private static <T> IForgeRegistry<T> make(String name, String defaultKey) {
        return ForgeRegistry.create(ResourceKey.<T>m_135788_(new ResourceLocation(name)), defaultKey);
    }
}
