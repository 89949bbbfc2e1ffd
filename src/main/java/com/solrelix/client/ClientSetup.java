/*
 * Ties the mod's containers to client visuals, loaded only on the client and listening on the mod
 * bus. During client setup it pairs each of four menu types with a factory that builds the
 * matching screen, then registers the multiblock definitions. Each step is queued with enqueueWork
 * so it runs on the main thread rather than during parallel setup. Separately, the renderer event
 * maps four block entity types to renderer instances.
 */
package com.solrelix.client;

import com.solrelix.init.ModBlockEntities;
import com.solrelix.init.ModMenuTypes;

import com.solrelix.menu.GravityControllerMenu;
import com.solrelix.menu.PropertyCorrectorMenu;
import com.solrelix.menu.SeismicGeneratorMenu;
import com.solrelix.menu.CraftingConfiguratorMenu;
import com.solrelix.client.patchouli.ModMultiblocks;
import com.solrelix.client.screen.CraftingConfiguratorScreen;
import com.solrelix.client.screen.GravityControllerScreen;
import com.solrelix.client.screen.PropertyCorrectorScreen;
import com.solrelix.client.screen.SeismicGeneratorScreen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(
        modid = "solrelix",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(
                () -> {
                    // The factory receives the menu instance, the opening player's inventory and
                    // the title Component, and passes all three unchanged to the screen
                    // constructor.
                    MenuScreens.m_96206_(
                            ModMenuTypes.GRAVITY_CONTROLLER_MENU.get(),
                            (GravityControllerMenu menu,
                                    Inventory inventory, 
                                    net.minecraft.network.chat.Component title) ->
                                    new GravityControllerScreen(menu, inventory,
                                            title));
                });

        event.enqueueWork(
                () -> {
                    // The crafting configurator gets its own screen here, but further down its
                    // block entity is drawn by ConnectorBlockRenderer rather than a renderer named
                    // after it.
                    MenuScreens.m_96206_(
                            ModMenuTypes.CRAFTING_CONFIGURATOR_MENU.get(),
                            (CraftingConfiguratorMenu menu,
                            Inventory inventory,
                            net.minecraft.network.chat.Component title) -> new
                    CraftingConfiguratorScreen(menu, inventory, title));
                });

        event.enqueueWork(
                () -> {
                    MenuScreens.m_96206_(
                            ModMenuTypes.PROPERTY_CORRECTOR_MENU.get(),
                            (PropertyCorrectorMenu menu,
                                    Inventory inventory, 
                                    net.minecraft.network.chat.Component title) ->
                                    new PropertyCorrectorScreen(menu, inventory,
                                            title));
                });

        event.enqueueWork(
                () -> {
                    MenuScreens.m_96206_(
                            ModMenuTypes.SEISMIC_GENERATOR_MENU.get(),
                            (SeismicGeneratorMenu menu,
                                    Inventory inventory, 
                                    net.minecraft.network.chat.Component title) ->
                                    new SeismicGeneratorScreen(menu, inventory,
                                            title));
                });

        event.enqueueWork(
                () -> {
                    // Multiblock registration is queued after the four screen tasks, in the same
                    // main-thread work queue.
                    ModMultiblocks.registerAll();
                });
    }


    /**
     * Each factory here ignores the supplied ctx and returns a new renderer built with no
     * arguments, so none of them draws anything from that context.
     */
    @SubscribeEvent
    public static void registerRenderers(
            EntityRenderersEvent.RegisterRenderers event) {
        // Calling get() on each block entity registry object needs that type to be registered
        // already, which holds by the time this event fires.
        event.registerBlockEntityRenderer(
                ModBlockEntities.GRAVITY_CONTROLLER.get(),
                ctx -> new GravityControllerRenderer());
        event.registerBlockEntityRenderer(
                ModBlockEntities.CRAFTING_CONFIGURATOR.get(),
                ctx -> new ConnectorBlockRenderer());
        event.registerBlockEntityRenderer(
                ModBlockEntities.PROPERTY_CORRECTOR.get(),
                ctx -> new PropertyCorrectorRenderer());
        event.registerBlockEntityRenderer(
                ModBlockEntities.SEISMIC_GENERATOR.get(),
                ctx -> new SeismicGeneratorRenderer());
    }
}
