/*
 * Registers fourteen blocks under the solrelix namespace: five machine blocks with their own block
 * classes, and nine structural blocks that all share StructuralChassisBlock, eight of them listed
 * as singularity port components. Each entry is a supplier, so no Block is built until Forge's
 * block registry event runs it, after register has attached BLOCKS to the mod bus.
 * ModBlockEntities reads these RegistryObjects later through get(), inside its own suppliers.
 */
package com.solrelix.init;

import com.solrelix.block.CraftingConfiguratorBlock;
import com.solrelix.block.GravityControllerBlock;
import com.solrelix.block.PropertyCorrectorBlock;
import com.solrelix.block.SeismicGeneratorBlock;
import com.solrelix.block.SingularityPortBlock;
import com.solrelix.block.StructuralChassisBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every member is static, so the entries are queued with BLOCKS when this class is first
 * initialized, which the call to register causes.
 */
public class ModBlocks {
    /**
     * The namespace is the same solrelix literal used as modid in MechanismSoundManager's
     * subscriber annotation and in the other registries, so ids come out as
     * solrelix:gravity_controller and so on.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "solrelix");

    // --- TECH BLOCKS REGISTRY ---

    public static final RegistryObject<Block> GRAVITY_CONTROLLER = BLOCKS.register("gravity_controller",
            () -> new GravityControllerBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60913_(4.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60955_()));

    /**
     * Built like GRAVITY_CONTROLLER with the same 4.0f/20.0f pair and the same chained calls; only
     * the block class and the MapColor constant differ.
     */
    public static final RegistryObject<Block> CRAFTING_CONFIGURATOR = BLOCKS.register("crafting_configurator",
            () -> new CraftingConfiguratorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283784_)
                    .m_60913_(4.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60955_()));

    /**
     * Uses the same MapColor constant as GRAVITY_CONTROLLER, so the two entries differ only in
     * block class and id.
     */
    public static final RegistryObject<Block> PROPERTY_CORRECTOR = BLOCKS.register("property_corrector",
            () -> new PropertyCorrectorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60913_(4.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60955_()));

    /**
     * Shares its MapColor constant with SINGULARITY_PORT and PULSE_FOCUSER.
     */
    public static final RegistryObject<Block> SEISMIC_GENERATOR = BLOCKS.register("seismic_generator",
            () -> new SeismicGeneratorBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(4.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()
                    .m_60955_()));

    /**
     * The only machine block that also calls m_60988_, a call every structural block below makes
     * as well; STRUCTURAL_CHASSIS and the eight components leave out m_60955_ instead. Each
     * component is its own StructuralChassisBlock instance, told apart only by id, MapColor and
     * its number pair, which runs from 2.0f/5.0f for MATTER_INTERCEPTOR up to 4.0f/20.0f for
     * DISTORTION_LIMITER.
     */
    public static final RegistryObject<Block> SINGULARITY_PORT = BLOCKS.register("singularity_port",
            () -> new SingularityPortBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(4.0F, 20.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()
                    .m_60955_()));

    // --- CORE STRUCTURAL RAW MATERIAL ---

    public static final RegistryObject<Block> STRUCTURAL_CHASSIS = BLOCKS.register("structural_chassis",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283931_)
                    .m_60913_(4.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // --- SINGULARITY PORT STRUCTURAL COMPONENTS ---
    // 1. Resonance Rotor
    public static final RegistryObject<Block> RESONANCE_ROTOR = BLOCKS.register("resonance_rotor",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(2.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // 2. Distortion Limiter
    public static final RegistryObject<Block> DISTORTION_LIMITER = BLOCKS.register("distortion_limiter",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283913_)
                    .m_60913_(4.0f, 20.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // 3. Base Node
    public static final RegistryObject<Block> BASE_NODE = BLOCKS.register("base_node",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283916_)
                    .m_60913_(2.0f, 10.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // 4. Matrix Emitter
    public static final RegistryObject<Block> MATRIX_EMITTER = BLOCKS.register("matrix_emitter",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0f, 15.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // 5. Matter Interceptor
    public static final RegistryObject<Block> MATTER_INTERCEPTOR = BLOCKS.register("matter_interceptor",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283779_)
                    .m_60913_(2.0f, 5.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // 6. Matter Stasis
    public static final RegistryObject<Block> MATTER_STASIS = BLOCKS.register("matter_stasis",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283748_)
                    .m_60913_(4.0f, 15.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // 7. Pulse Focuser
    public static final RegistryObject<Block> PULSE_FOCUSER = BLOCKS.register("pulse_focuser",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283750_)
                    .m_60913_(4.0f, 15.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    // 8. Induction Coil
    public static final RegistryObject<Block> INDUCTION_COIL = BLOCKS.register("induction_coil",
            () -> new StructuralChassisBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283832_)
                    .m_60913_(4.0f, 15.0f)
                    .m_60918_(SoundType.f_56743_)
                    .m_60988_()
                    .m_60999_()));

    /**
     * Call once with the mod event bus while the mod is being constructed; if BLOCKS is not
     * attached before the registry event fires, none of the suppliers above run and any get() on
     * these entries throws.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }
}
