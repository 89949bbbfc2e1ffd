package com.solrelix.client;

import app.registry.BlockEntityRegistry;
import app.registry.ModMenuTypes;

import app.menu.MachineMenu;
import app.menu.MachineMenu2;
import app.menu.MachineMenu3;
import app.menu.ProcessorMenu;
import app.multiblock.MultiblockRegistrar;
import app.ui.ProcessorScreen;
import app.ui.MachineScreen;
import app.ui.MachineScreen2;
import app.ui.MachineScreen3;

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
                    MenuScreens.m_96206_(
                            ModMenuTypes.machineMenuType.get(),
                            (MachineMenu menu,
                                    Inventory inventory, 
                                    net.minecraft.network.chat.Component title) ->
                                    new MachineScreen(menu, inventory,
                                            title));
                });

        event.enqueueWork(
                () -> {
                    MenuScreens.m_96206_(
                            ModMenuTypes.processorMenuType.get(),
                            (ProcessorMenu menu,
                            Inventory inventory,
                            net.minecraft.network.chat.Component title) -> new
                    ProcessorScreen(menu, inventory, title));
                });

        event.enqueueWork(
                () -> {
                    MenuScreens.m_96206_(
                            ModMenuTypes.machineMenu2Type.get(),
                            (MachineMenu2 menu,
                                    Inventory inventory, 
                                    net.minecraft.network.chat.Component title) ->
                                    new MachineScreen2(menu, inventory,
                                            title));
                });

        event.enqueueWork(
                () -> {
                    MenuScreens.m_96206_(
                            ModMenuTypes.machineMenu3Type.get(),
                            (MachineMenu3 menu,
                                    Inventory inventory, 
                                    net.minecraft.network.chat.Component title) ->
                                    new MachineScreen3(menu, inventory,
                                            title));
                });

        event.enqueueWork(
                () -> {
                    MultiblockRegistrar.registerAll();
                });
    }


    @SubscribeEvent
    public static void registerRenderers(
            EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                BlockEntityRegistry.linkBlockEntity.get(),
                ctx -> new LinkBlockRenderer());
        event.registerBlockEntityRenderer(
                BlockEntityRegistry.connectorBlockEntity.get(),
                ctx -> new ConnectorBlockRenderer());
        event.registerBlockEntityRenderer(
                BlockEntityRegistry.shifterBlockEntity.get(),
                ctx -> new ShifterBlockEntityRenderer());
        event.registerBlockEntityRenderer(
                BlockEntityRegistry.beamBlockEntity.get(),
                ctx -> new BeamBlockRenderer());
    }
}
