// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ForgeRegistry<? super T> registry;

    private RegistryObject(ResourceLocation name, ForgeRegistry<? super T> registry) {
        this.name = name;
        this.registry = registry;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, (ForgeRegistry<T>) registry);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // Looks the name up in the registry on each call, where Forge keeps a value that it
        // refreshes on registry events.
        T value = (T) registry.getRaw(name);
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return value;
    }

    public boolean isPresent() {
        return registry.getRaw(name) != null;
    }

    public ResourceLocation getId() {
        return name;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
