/*
 * Loads the mod "solrelix" through ModLoader, runs one tick, then prints what the mod added, one
 * line per non-empty category. Registry keys and Patchouli multiblock ids are kept only when their
 * namespace is "solrelix". Menu types that have a screen, block entity renderers, packet classes
 * per network channel and criterion trigger ids are printed without that filter.
 */
import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import vazkii.patchouli.api.PatchouliAPI;

/** Does the host's part: loads mod solrelix with the stand-in loader, makes a world with a player, and prints
 * what the mod registered. */
public final class StartSolreLix {
    public static void main(String[] args) {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        // The player name is read only after this tick.
        game.tick();
        System.out.println("Loaded solrelix; world with player " + game.player.m_7755_().getString());
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
            // Uses the registry's own key path as the heading, so each registry gets its own line.
            print(registry.m_123023_().m_135782_().m_135815_(), ours(registry.getKeys()));
        }
        List<String> screens = new ArrayList<>();
        // String.valueOf turns a type with no registry key into the text "null" instead of
        // failing.
        MenuScreens.registered().keySet().forEach(type -> screens.add(String.valueOf(ForgeRegistries.MENU_TYPES.getKey(type))));
        print("menus with a screen", screens);
        List<String> renderers = new ArrayList<>();
        game.mod.renderers().getBlockEntityRenderers().keySet()
                .forEach(type -> renderers.add(String.valueOf(ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type))));
        print("block entity renderers", renderers);
        NetworkRegistry.getChannels().forEach((name, channel) -> {
            List<String> packets = new ArrayList<>();
            channel.getMessageTypes().forEach(type -> packets.add(type.getSimpleName()));
            print("packets on " + name, packets);
        });
        List<String> criteria = new ArrayList<>();
        // Lists every registered trigger, not only the mod's, because no namespace filter is
        // applied here.
        for (CriterionTrigger<?> trigger : CriteriaTriggers.m_10594_()) {
            criteria.add(trigger.m_7295_().toString());
        }
        print("criteria", criteria);
        print("multiblocks", ours(PatchouliAPI.get().getMultiblocks().keySet()));
    }

    private static List<String> ours(Iterable<ResourceLocation> ids) {
        List<String> names = new ArrayList<>();
        ids.forEach(id -> {
            // Exact namespace match, so "solrelix:core" is kept and "minecraft:stone" or
            // "solrelix_addon:x" is dropped.
            if (id.m_135827_().equals("solrelix")) {
                names.add(id.toString());
            }
        });
        return names;
    }

    private static void print(String what, List<String> names) {
        // An empty category prints nothing; ["solrelix:a", "solrelix:b"] under "menus" prints
        // "menus (2): solrelix:a, solrelix:b".
        if (!names.isEmpty()) {
            System.out.println(what + " (" + names.size() + "): " + String.join(", ", names));
        }
    }
}
