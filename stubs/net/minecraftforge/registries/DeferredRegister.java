// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DeferredRegister<T> {
    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        // Unlike Forge, which accepts any IForgeRegistry here, this stub casts it to
        // ForgeRegistry, so any other implementation throws ClassCastException.
        return new DeferredRegister<>((ForgeRegistry<B>) registry, modid);
    }

    @SuppressWarnings("unchecked")
    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistry.byKey((ResourceKey<Registry<B>>) key), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        RegistryObject<I> object = RegistryObject.create(new ResourceLocation(modid, name), registry);
        if (entries.putIfAbsent((RegistryObject<T>) object, supplier) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return object;
    }

    public void register(IEventBus bus) {
        bus.register(new EventDispatcher());
    }

    public Collection<RegistryObject<T>> getEntries() {
        // Returns a snapshot, so entries registered afterwards do not show up in it, unlike
        // Forge's live read-only view of the entries.
        return List.copyOf(entries.keySet());
    }

    private final class EventDispatcher {
        @SubscribeEvent
        public void handleEvent(RegisterEvent event) {
            if (event.getForgeRegistry() != registry) {
                return;
            }
            seenRegisterEvent = true;
            for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : new ArrayList<>(entries.entrySet())) {
                registry.register(entry.getKey().getId(), entry.getValue().get());
            }
        }
    }
}
