/*
 * Declares the block entity types for five machine blocks, each pairing a block entity constructor
 * with the one ModBlocks entry it is built for. The suppliers run only when Forge fires the block
 * entity type registry event, which comes after blocks are registered, so ModBlocks.X.get() inside
 * them resolves.
 */
package com.solrelix.init;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.block.entity.SingularityPortBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "solrelix");

    // --- BLOCK ENTITIES REGISTRY ---

    public static final RegistryObject<BlockEntityType<GravityControllerBlockEntity>> GRAVITY_CONTROLLER =
            BLOCK_ENTITIES.register("gravity_controller",
                    () -> BlockEntityType.Builder.m_155273_(GravityControllerBlockEntity::new, ModBlocks.GRAVITY_CONTROLLER.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<CraftingConfiguratorBlockEntity>> CRAFTING_CONFIGURATOR =
            BLOCK_ENTITIES.register("crafting_configurator",
                    () -> BlockEntityType.Builder.m_155273_(CraftingConfiguratorBlockEntity::new, ModBlocks.CRAFTING_CONFIGURATOR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<PropertyCorrectorBlockEntity>> PROPERTY_CORRECTOR =
            BLOCK_ENTITIES.register("property_corrector",
                    () -> BlockEntityType.Builder.m_155273_(PropertyCorrectorBlockEntity::new, ModBlocks.PROPERTY_CORRECTOR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<SeismicGeneratorBlockEntity>> SEISMIC_GENERATOR =
            BLOCK_ENTITIES.register("seismic_generator",
                    () -> BlockEntityType.Builder.m_155273_(SeismicGeneratorBlockEntity::new, ModBlocks.SEISMIC_GENERATOR.get()).m_58966_(null));

    /**
     * The id is singularity_port_be while the block is singularity_port; block and block entity
     * type registries are separate, so the other four reuse their block's name without a clash.
     */
    public static final RegistryObject<BlockEntityType<SingularityPortBlockEntity>> SINGULARITY_PORT_BE =
            BLOCK_ENTITIES.register("singularity_port_be",
                    () -> BlockEntityType.Builder.m_155273_(SingularityPortBlockEntity::new, ModBlocks.SINGULARITY_PORT.get()).m_58966_(null));


    public static void register(IEventBus modEventBus) {
        // Must be called with the mod event bus during mod construction; otherwise the types are
        // never registered and each RegistryObject.get() throws.
        BLOCK_ENTITIES.register(modEventBus);
    }
}
