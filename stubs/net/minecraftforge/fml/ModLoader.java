// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
// The stand-in host: does FML's part for one mod, then creates the integrated world with one player.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Map<String, LoadedMod> MODS = new HashMap<>();
    private static Loaded current;

    private ModLoader() {}

    // What loading a mod produced (once per run).
    public record LoadedMod(String modId, Object instance, IEventBus modBus, List<Class<?>> subscribers,
            EntityRenderersEvent.RegisterRenderers renderers, RegisterParticleProvidersEvent particleProviders) {}

    // A loaded mod with a fresh world: server level and player, client level and player.
    public static final class Loaded {
        public final LoadedMod mod;
        public final ServerLevel level;
        public final ServerPlayer player;
        public final ClientLevel clientLevel;
        public final LocalPlayer clientPlayer;

        private Loaded(LoadedMod mod) {
            this.mod = mod;
            this.level = new ServerLevel();
            this.player = new ServerPlayer(level, "Player");
            player.m_6034_(0.5D, 0.0D, 0.5D);
            level.m_7967_(player);
            this.clientLevel = new ClientLevel(level);
            this.clientPlayer = new LocalPlayer(clientLevel, player);
            Minecraft.m_91087_().f_91073_ = clientLevel;
            Minecraft.m_91087_().f_91074_ = clientPlayer;
        }

        // One server tick, then one client tick.
        public void tick() {
            level.m_8793_(() -> true);
            Minecraft.m_91087_().m_91398_();
        }
    }

    public static Loaded current() {
        return current;
    }

    // A fresh world for the mod (loaded once per run); the previous world's client logs out and its server stops.
    public static synchronized Loaded load(String modId) {
        LoadedMod mod = MODS.computeIfAbsent(modId, ModLoader::loadMod);
        // Switching worlds posts the logout and server-stopped events the game would fire, but no
        // login or server-start events are posted for the new world.
        if (current != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(current.clientPlayer));
            MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(current.level.m_7654_()));
            Minecraft.m_91087_().m_91152_(null);
        }
        current = new Loaded(mod);
        return current;
    }

    private static LoadedMod loadMod(String modId) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : annotatedClasses(loader)) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                modClasses.add(type);
            }
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            // the stand-in is the integrated client: client-only and common subscribers both register
            if (sub != null && sub.modid().equals(modId) && Arrays.asList(sub.value()).contains(Dist.CLIENT)) {
                subscribers.add(type);
            }
        }
        if (modClasses.size() != 1) {
            throw new IllegalStateException("Expected one @Mod(\"" + modId + "\") class, found " + modClasses);
        }

        ForgeRegistry.all();
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        Object instance;
        try {
            Constructor<?> constructor = modClasses.get(0).getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod " + modId, e.getCause() != null ? e.getCause() : e);
        } finally {
            FMLJavaModLoadingContext.set(null);
        }
        for (Class<?> type : subscribers) {
            boolean onModBus = type.getAnnotation(Mod.EventBusSubscriber.class).bus() == Mod.EventBusSubscriber.Bus.MOD;
            (onModBus ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }

        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            modBus.post(new RegisterEvent(registry));
        }
        // Both setup events run here on the calling thread, one after the other; FML dispatches
        // them to mods in parallel on worker threads.
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        LoadedMod mod = new LoadedMod(modId, instance, modBus, Collections.unmodifiableList(subscribers),
                new EntityRenderersEvent.RegisterRenderers(), new RegisterParticleProvidersEvent());
        modBus.post(mod.renderers());
        modBus.post(mod.particleProviders());
        return mod;
    }

    // Classes in the class path's directories whose class file names @Mod or @Mod.EventBusSubscriber.
    private static Set<Class<?>> annotatedClasses(ClassLoader loader) {
        byte[] mod = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
        byte[] sub = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
        Set<Class<?>> found = new LinkedHashSet<>();
        try {
            // Only class path directories (file URLs) are scanned, so classes inside jars are
            // never found, and a class qualifies when its bytes contain either descriptor
            // anywhere, even as a mere reference; FML reads annotation data from scanned mod files
            // instead.
            for (URL url : Collections.list(loader.getResources(""))) {
                if (!"file".equals(url.getProtocol())) {
                    continue;
                }
                Path root = Paths.get(url.toURI());
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                        byte[] bytes = Files.readAllBytes(file);
                        if (contains(bytes, mod) || contains(bytes, sub)) {
                            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                            found.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static boolean contains(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
