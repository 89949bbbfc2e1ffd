/*
 * Serves as the mod's entry point: Forge builds it once from the @Mod id, and the constructor
 * attaches every content registry to the mod event bus before that bus fires its registration
 * events. A common-setup listener then registers the network messages, and the instance also joins
 * the general Forge event bus.
 */
package com.solrelix;

import com.solrelix.init.ModBlockEntities;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModSounds;
import com.solrelix.init.ModCriteriaTriggers;
import com.solrelix.init.ModItems;
import com.solrelix.init.ModMenuTypes;
import com.solrelix.init.ModParticles;
import com.solrelix.init.ModRecipeSerializers;
import com.solrelix.init.ModCreativeTab;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("solrelix")
public class SolreLix {
    public static final String MOD_NAME;
    public static final Logger LOGGER;

    static {
        // The constants are assigned in a static block, so LOGGER already exists before the
        // constructor first logs through it.
        MOD_NAME = "SolreLix";
        LOGGER = LogManager
                .getLogger("SolreLix");
    }

    public SolreLix() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenuTypes.register(modBus);

        ModSounds.register(modBus);
        ModRecipeSerializers.register(modBus);
        ModParticles.PARTICLE_TYPES.register(modBus);
        ModCreativeTab.register(modBus);

        ModCriteriaTriggers.register();

        // Wire mod bus events to lifecycle methods
        modBus.addListener(this::commonSetup);

        MinecraftForge.EVENT_BUS.register(this);

        LOGGER.info("SolreLix loaded");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("SolreLix common setup");
        // enqueueWork defers message registration to the main thread after the parallel setup
        // phase, so it does not run concurrently with other mods' setup work.
        event.enqueueWork(() -> {
            com.solrelix.network.ModMessages.register();
        });
    }
}
