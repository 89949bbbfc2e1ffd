// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// One name <-> value registry; also serves as the vanilla Registry of the same key.
public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    // Vanilla constant holders register themselves into these registries when they load.
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.item.Items", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.damagesource.DamageTypes",
            "net.minecraftforge.common.ForgeMod"};
    private static boolean vanillaLoaded;

    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public static <V> ForgeRegistry<V> byKey(ResourceKey<Registry<V>> key) {
        return create(key, null);
    }

    @SuppressWarnings("unchecked")
    static synchronized <V> ForgeRegistry<V> create(ResourceKey<Registry<V>> key, String defaultKey) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key,
                k -> new ForgeRegistry<>(key, defaultKey == null ? null : new ResourceLocation(defaultKey)));
    }

    // Every registry, in the order registration runs (blocks first, then items, ...).
    public static synchronized List<ForgeRegistry<?>> all() {
        ForgeRegistries.BLOCKS.getClass(); // Forge's registries are created first
        return List.copyOf(REGISTRIES.values());
    }

    /**
     * Vanilla entries arrive only on the first lookup that calls this, by loading the listed
     * holder classes, whereas the game has them from bootstrap; a holder class absent from the
     * class path is skipped.
     */
    private static void loadVanilla() {
        synchronized (ForgeRegistry.class) {
            if (vanillaLoaded) {
                return;
            }
            vanillaLoaded = true;
        }
        for (String name : VANILLA) {
            try {
                Class.forName(name, true, ForgeRegistry.class.getClassLoader());
            } catch (ClassNotFoundException ignored) {
                // that part of the stand-in game is absent
            }
        }
    }

    @Override
    public ResourceKey<? extends Registry<V>> m_123023_() {
        return key;
    }

    @Override
    public synchronized void register(ResourceLocation name, V value) {
        V old = byName.get(name);
        if (old != null && old != value) {
            throw new IllegalStateException("Duplicate registration of " + name + " in " + key.m_135782_());
        }
        byName.put(name, value);
        byValue.put(value, name);
    }

    // The value under a name, without the registry's default.
    synchronized V getRaw(ResourceLocation name) {
        return byName.get(name);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        loadVanilla();
        return getRaw(name) != null;
    }

    @Override
    public synchronized V getValue(ResourceLocation name) {
        loadVanilla();
        V value = byName.get(name);
        return value != null || defaultKey == null ? value : byName.get(defaultKey);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        loadVanilla();
        // An unregistered value gives null here, whereas Forge answers with the registry's default
        // key when it has one.
        return byValue.get(value);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        loadVanilla();
        return Collections.unmodifiableSet(new LinkedHashSet<>(byName.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues() {
        loadVanilla();
        return List.copyOf(byName.values());
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public Optional<Holder.Reference<V>> m_203636_(ResourceKey<V> valueKey) {
        V value = getValue(valueKey.m_135782_());
        return value == null ? Optional.empty() : Optional.of(Holder.Reference.m_255229_(this, valueKey, value));
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
