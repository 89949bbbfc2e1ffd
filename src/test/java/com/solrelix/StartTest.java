/*
 * Loads the mod through ModLoader and checks several things: registered content, the network
 * channel, advancement criteria, client screens, renderers and particles, guide-book multiblocks,
 * the creative tab, and zone cleanup when the server stops or the player logs out. Each test calls
 * ModLoader.load again and reads the results from the returned Loaded handle (level, player, mod)
 * or from static registries. The multiblock check reads each controller's public static PATTERN
 * list by reflection and compares it with the Patchouli pattern, decoded by shown(). The file test
 * resolves model, animation, texture, particle and book JSON paths on the test classpath.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.*;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.client.model.EntropyCorrectorModel;
import com.solrelix.client.model.MatrixRecombinatorModel;
import com.solrelix.client.model.SeismicActivityGeneratorModel;
import com.solrelix.client.model.SpaceMetricInvertorModel;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModCreativeTab;
import com.solrelix.init.ModItems;
import com.solrelix.init.ModMenuTypes;
import com.solrelix.init.ModParticles;
import com.solrelix.util.ZoneManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.advancements.Advancement;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import vazkii.patchouli.api.IMultiblock;
import vazkii.patchouli.api.PatchouliAPI;

// Job 1 (load), job 2 (creative tab), job 18 (registry cleanup on server stop and logout).
class StartTest {
    @Test
    void loadRegistersContentNetworkCriteriaAndClientPieces() throws Exception {
        // The handle's player and mod fields are used below for the advancement list and for the
        // client registrations.
        ModLoader.Loaded game = ModLoader.load("solrelix");
        for (RegistryObject<Block> block : ModBlocks.BLOCKS.getEntries()) {
            // Each block must be the same instance under its id in Forge's registry.
            assertSame(block.get(), ForgeRegistries.BLOCKS.getValue(block.getId()));
            Item item = ForgeRegistries.ITEMS.getValue(block.getId());
            // The item under the same id must be a BlockItem whose m_40614_() is that block.
            assertTrue(item instanceof BlockItem b && b.m_40614_() == block.get(), "no block item for " + block.getId());
        }
        // Adding or removing a packet on the messages channel means updating this count of 12.
        assertEquals(12, NetworkRegistry.getChannels().get(new ResourceLocation("solrelix", "messages")).getMessageTypes().size());
        // The namespace filter keeps only this mod's advancements out of the server's full list.
        List<Advancement> ours = game.player.m_20194_().m_129889_().m_136028_().stream()
                .filter(a -> a.m_138327_().m_135827_().equals("solrelix")).collect(Collectors.toList());
        assertEquals(13, ours.size());
        // Every criterion needs a trigger instance; a null one would never fire.
        ours.forEach(a -> a.m_138325_().values().forEach(c -> assertNotNull(c.m_11416_(), "trigger of " + a.m_138327_())));

        for (var menu : List.of(ModMenuTypes.GRAVITY_CONTROLLER_MENU, ModMenuTypes.CRAFTING_CONFIGURATOR_MENU,
                ModMenuTypes.PROPERTY_CORRECTOR_MENU, ModMenuTypes.SEISMIC_GENERATOR_MENU)) {
            assertTrue(MenuScreens.registered().containsKey(menu.get()), "no screen for " + menu.getId());
        }
        // Exactly four block entity renderers: a fifth, or a missing one, fails here.
        assertEquals(4, game.mod.renderers().getBlockEntityRenderers().size());
        assertTrue(game.mod.particleProviders().getSpriteSets().containsKey(ModParticles.RIFT_STREAM.get()));

        // each Patchouli multiblock shows exactly its controller's pattern (right = x, up = -layer, back = z)
        String[] names = {"gravity_controller", "crafting_configurator", "property_corrector", "seismic_generator"};
        // owners is matched to names by index, so both arrays must keep the same order.
        Class<?>[] owners = {GravityControllerBlockEntity.class, CraftingConfiguratorBlockEntity.class,
                PropertyCorrectorBlockEntity.class, SeismicGeneratorBlockEntity.class};
        for (int i = 0; i < 4; i++) {
            IMultiblock mb = PatchouliAPI.get().getMultiblock(new ResourceLocation("solrelix", names[i]));
            Map<List<Integer>, Block> expected = new HashMap<>();
            // get(null) reads a static field; each part must expose right(), up(), back() and
            // expectedBlock().
            for (Object part : (List<?>) owners[i].getField("PATTERN").get(null)) {
                Class<?> c = part.getClass();
                expected.put(List.of((Integer) c.getMethod("right").invoke(part), (Integer) c.getMethod("up").invoke(part),
                        (Integer) c.getMethod("back").invoke(part)), (Block) c.getMethod("expectedBlock").invoke(part));
            }
            // Map equality fails on an extra part, a missing part, a moved part or a different
            // block.
            assertEquals(expected, shown(mb), names[i]);
        }
    }

    @Test
    void creativeTabListsTheItemsAndTheGuideBook() {
        ModLoader.load("solrelix");
        CreativeModeTab tab = ModCreativeTab.SOLRELIX_TAB.get();
        assertEquals("SolreLix", tab.m_40786_().getString());
        assertTrue(tab.m_40787_().m_150930_(ModItems.EXODUS_CODE_SINGULARITY.get()));
        // The tab gets fresh ItemDisplayParameters before its stack list is read.
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters());
        List<ItemStack> shown = new ArrayList<>(tab.m_261235_());
        Set<Item> items = shown.stream().map(ItemStack::m_41720_).collect(Collectors.toSet());
        for (RegistryObject<Item> item : ModItems.ITEMS.getEntries()) {
            // Each item must be listed except HALF_SIGHT, which must be absent; the boolean
            // comparison covers both cases.
            assertEquals(item != ModItems.HALF_SIGHT, items.contains(item.get()), item.getId().toString());
        }
        // The guide book must be the last stack, carrying solrelix:guide under the patchouli:book
        // key.
        ItemStack book = shown.get(shown.size() - 1);
        assertEquals("solrelix:guide", book.m_41783_().m_128461_("patchouli:book"));
    }

    @Test
    void serverStopAndLogoutClearTheZoneRegistries() {
        // Runs the same scenario twice with a fresh load, once for each event.
        for (Object event : new Object[] {"stop", "logout"}) {
            ModLoader.Loaded game = ModLoader.load("solrelix");
            BlockPos core = new BlockPos(0, 100, 0);
            // form ticks at most 60 times until the controller reports its structure complete.
            TestWorld.form(game, ModBlocks.CRAFTING_CONFIGURATOR.get(), core, Direction.NORTH);
            ((CraftingConfiguratorBlockEntity) game.level.m_7702_(core)).setActive(true);
            // Precondition: activating the configurator registers a zone; without it, the check
            // after the event proves nothing.
            assertTrue(ZoneManager.hasActiveZone());
            // Either event, posted on the Forge bus, must clear ZoneManager.
            MinecraftForge.EVENT_BUS.post(event.equals("stop") ? new ServerStoppedEvent(game.level.m_7654_())
                    : new ClientPlayerNetworkEvent.LoggingOut(game.clientPlayer));
            assertFalse(ZoneManager.hasActiveZone(), "zone kept after " + event);
        }
    }

    // The files the game reads for the client pieces are on the classpath: each GeckoLib model's geo model, animations
    // and texture, the rift particle's sprites; the guide book's multiblock pages show each registered multiblock.
    @Test
    void modelParticleAndBookFilesAreOnTheClasspath() throws Exception {
        ModLoader.load("solrelix");
        ClassLoader loader = getClass().getClassLoader();
        List<ResourceLocation> files = new ArrayList<>();
        for (GeoModel<GeoAnimatable> model : List.<GeoModel<GeoAnimatable>>of(new EntropyCorrectorModel<>(),
                new MatrixRecombinatorModel<>(), new SeismicActivityGeneratorModel<>(), new SpaceMetricInvertorModel<>())) {
            // The animatable is null, so each model must resolve its paths without it.
            files.addAll(List.of(model.getModelResource(null), model.getAnimationResource(null), model.getTextureResource(null)));
        }
        ResourceLocation particle = ForgeRegistries.PARTICLE_TYPES.getKey(ModParticles.RIFT_STREAM.get());
        // For example, id ns:name maps to assets/ns/particles/name.json.
        URL particleFile = loader.getResource("assets/" + particle.m_135827_() + "/particles/" + particle.m_135815_() + ".json");
        assertNotNull(particleFile, "missing particle file of " + particle);
        for (var sprite : json(particleFile).getAsJsonArray("textures")) {
            ResourceLocation id = new ResourceLocation(sprite.getAsString());
            // Each sprite id ns:s becomes assets/ns/textures/particle/s.png once checked below.
            files.add(new ResourceLocation(id.m_135827_(), "textures/particle/" + id.m_135815_() + ".png"));
        }
        for (ResourceLocation file : files) {
            // The namespace and path are joined under assets/, the layout resource packs use.
            assertNotNull(loader.getResource("assets/" + file.m_135827_() + "/" + file.m_135815_()), "missing " + file);
        }

        Set<ResourceLocation> shown = new HashSet<>();
        // Paths.get on this URI needs the entries folder as a plain directory; a jar: URI needs
        // its file system opened first.
        Path entries = Paths.get(loader.getResource("assets/solrelix/patchouli_books/guide/en_us/entries").toURI());
        try (Stream<Path> entryFiles = Files.list(entries)) {
            for (Path entry : entryFiles.toList()) {
                for (var page : json(entry.toUri().toURL()).getAsJsonArray("pages")) {
                    // Only multiblock pages count; other page types are skipped.
                    if (!page.getAsJsonObject().get("type").getAsString().equals("patchouli:multiblock")) continue;
                    ResourceLocation id = new ResourceLocation(page.getAsJsonObject().get("multiblock_id").getAsString());
                    assertNotNull(PatchouliAPI.get().getMultiblock(id), entry + " shows an unregistered " + id);
                    shown.add(id);
                }
            }
        }
        // Set equality: every registered multiblock must appear on some page.
        assertEquals(PatchouliAPI.get().getMultiblocks().keySet(), shown);
    }

    private static JsonObject json(URL url) throws Exception {
        // Read as UTF-8 and closed afterwards; a root that is not a JSON object throws.
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** The blocks a Patchouli multiblock shows, by offset from its controller letter. */
    private static Map<List<Integer>, Block> shown(IMultiblock mb) {
        // p[y] is one layer from the top, p[y][z] one row, and its characters are x.
        String[][] p = mb.getPattern();
        // Stays null without a G or X, and the offset step then throws a NullPointerException.
        int[] core = null;
        for (int y = 0; y < p.length; y++)
            for (int z = 0; z < p[y].length; z++)
                for (int x = 0; x < p[y][z].length(); x++)
                    if ("GX".indexOf(p[y][z].charAt(x)) >= 0) core = new int[] {y, z, x};
        Map<List<Integer>, Block> out = new HashMap<>();
        for (int y = 0; y < p.length; y++)
            for (int z = 0; z < p[y].length; z++)
                for (int x = 0; x < p[y][z].length(); x++) {
                    char ch = p[y][z].charAt(x);
                    // Spaces are empty cells, and the controller itself is not a part.
                    if (ch == ' ' || "GX".indexOf(ch) >= 0) continue;
                    // Offsets: right = x - core x, up = core layer - y (layer 0 is the top), back
                    // = z - core z; e.g. core (y1,z0,x2) and cell (y0,z2,x3) give (1,1,2).
                    out.put(List.of(x - core[2], core[0] - y, z - core[1]), mb.getTargets().get(ch).getDisplayedState(0).m_60734_());
                }
        return out;
    }
}
