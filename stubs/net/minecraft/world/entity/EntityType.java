// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Arrow> f_20548_ = register("arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<Boat> f_20552_ = register("boat", Boat::new, 1.375F, 0.5625F);
    public static final EntityType<ExperienceOrb> f_20570_ = register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F);
    public static final EntityType<FallingBlockEntity> f_20450_ = register("falling_block", FallingBlockEntity::new, 0.98F, 0.98F);
    public static final EntityType<ItemEntity> f_20461_ = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<ThrownEnderpearl> f_20484_ = register("ender_pearl", ThrownEnderpearl::new, 0.25F, 0.25F);
    public static final EntityType<ThrownPotion> f_20485_ = register("potion", ThrownPotion::new, 0.25F, 0.25F);
    public static final EntityType<PrimedTnt> f_20515_ = register("tnt", PrimedTnt::new, 0.98F, 0.98F);
    public static final EntityType<Player> f_20532_ = register("player", null, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    final float width;
    final float height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityFactory<T> factory, float width, float height) {
        EntityType<T> type = new EntityType<>(factory, width, height);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    public static ResourceLocation m_20613_(EntityType<?> type) {
        return ForgeRegistries.ENTITY_TYPES.getKey(type);
    }

    /**
     * Minecraft's create first returns null for a type whose feature flags the level has not
     * enabled; this stub skips that check and returns null only for the player type, whose factory
     * is null.
     */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.m_20721_(this, level);
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }
}
