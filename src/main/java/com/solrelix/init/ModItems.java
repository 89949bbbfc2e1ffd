/*
 * Declares the items registered under the "solrelix" namespace through one DeferredRegister, which
 * creates nothing until register(eventBus) attaches it to the mod event bus. Fourteen entries wrap
 * ModBlocks blocks in plain BlockItems. Two entries use their own item classes, which keep
 * positions in each stack's tag. The rest are plain Items that differ only in the number passed to
 * m_41487_. Each RegistryObject field is only a handle: its value exists only after the registry
 * event has run.
 */
package com.solrelix.init;

import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.item.TunnelKeyItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    /**
     * Every entry below is added here at class load, but its supplier runs only when Forge fires
     * the item registry event, so calling get() on any field before then has nothing to return.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "solrelix");

    /**
     * The block is fetched inside the lambda rather than when the field is built, so it is
     * resolved only when the item registry fires, which Forge does after blocks are registered;
     * moving the get() out of the lambda would fail at class load.
     */
    public static final RegistryObject<Item> GRAVITY_CONTROLLER = ITEMS.register("gravity_controller",
            () -> new BlockItem(ModBlocks.GRAVITY_CONTROLLER.get(), new Item.Properties()));

    public static final RegistryObject<Item> CRAFTING_CONFIGURATOR = ITEMS.register("crafting_configurator",
            () -> new BlockItem(ModBlocks.CRAFTING_CONFIGURATOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> PROPERTY_CORRECTOR = ITEMS.register("property_corrector",
            () -> new BlockItem(ModBlocks.PROPERTY_CORRECTOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> SEISMIC_GENERATOR = ITEMS.register("seismic_generator",
        () -> new BlockItem(ModBlocks.SEISMIC_GENERATOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> SINGULARITY_PORT = ITEMS.register("singularity_port",
        () -> new BlockItem(ModBlocks.SINGULARITY_PORT.get(), new Item.Properties()));

    public static final RegistryObject<Item> STRUCTURAL_CHASSIS = ITEMS.register("structural_chassis",
        () -> new BlockItem(ModBlocks.STRUCTURAL_CHASSIS.get(), new Item.Properties()));

    public static final RegistryObject<Item> RESONANCE_ROTOR = ITEMS.register("resonance_rotor",
        () -> new BlockItem(ModBlocks.RESONANCE_ROTOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> DISTORTION_LIMITER = ITEMS.register("distortion_limiter",
        () -> new BlockItem(ModBlocks.DISTORTION_LIMITER.get(), new Item.Properties()));
    public static final RegistryObject<Item> BASE_NODE = ITEMS.register("base_node",
            () -> new BlockItem(ModBlocks.BASE_NODE.get(), new Item.Properties()));
    public static final RegistryObject<Item> MATRIX_EMITTER = ITEMS.register("matrix_emitter",
            () -> new BlockItem(ModBlocks.MATRIX_EMITTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> MATTER_INTERCEPTOR = ITEMS.register("matter_interceptor",
            () -> new BlockItem(ModBlocks.MATTER_INTERCEPTOR.get(), new Item.Properties()));
    public static final RegistryObject<Item> MATTER_STASIS = ITEMS.register("matter_stasis",
            () -> new BlockItem(ModBlocks.MATTER_STASIS.get(), new Item.Properties()));
    public static final RegistryObject<Item> PULSE_FOCUSER = ITEMS.register("pulse_focuser",
            () -> new BlockItem(ModBlocks.PULSE_FOCUSER.get(), new Item.Properties()));
    public static final RegistryObject<Item> INDUCTION_COIL = ITEMS.register("induction_coil",
            () -> new BlockItem(ModBlocks.INDUCTION_COIL.get(), new Item.Properties()));

    /**
     * QuantumMarkerItem and TunnelKeyItem read and write their own tag keys on each stack, so both
     * are given 1 for m_41487_, as module_tunneling is.
     */
    public static final RegistryObject<Item> QUANTUM_MARKER = ITEMS.register("quantum_marker",
            () -> new QuantumMarkerItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> TUNNEL_KEY = ITEMS.register("tunnel_key",
            () -> new TunnelKeyItem(new Item.Properties().m_41487_(1)));

    /**
     * These plain Items have no behavior of their own; m_41487_ gets 64 for the first two and 16
     * for the first three module items.
     */
    public static final RegistryObject<Item> EXODUS_CODE_SINGULARITY = ITEMS.register("exodus_code_singularity",
            () -> new Item(new Item.Properties().m_41487_(64)));
    public static final RegistryObject<Item> HALF_SIGHT = ITEMS.register("half_sight",
            () -> new Item(new Item.Properties().m_41487_(64)));

    public static final RegistryObject<Item> MODULE_OPERATOR_ROUTER = ITEMS.register("module_operator_router",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MODULE_HOLO_PROJECTOR = ITEMS.register("module_holo_projector",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MODULE_REDSTONE_INTEGRATOR = ITEMS.register("module_redstone_integrator",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> MODULE_TUNNELING = ITEMS.register("module_tunneling",
            () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * Must be called once, with the mod event bus, before registration events fire; otherwise none
     * of the suppliers above ever run.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
