/*
 * Registers four sound events under "solrelix", each created with m_262824_ from a
 * ResourceLocation whose path repeats its registry name. register(eventBus) must run on the mod
 * bus before any field's get() has a value.
 */
package com.solrelix.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "solrelix");

    /**
     * The registry name and the ResourceLocation path are kept identical; if only one is renamed,
     * the event's location and the sounds.json key it plays no longer line up.
     */
    public static final RegistryObject<SoundEvent> START_RINGS = SOUNDS.register("start_rings",
            () -> SoundEvent.m_262824_(new ResourceLocation("solrelix", "start_rings")));
    public static final RegistryObject<SoundEvent> START_BEAMS = SOUNDS.register("start_beams",
            () -> SoundEvent.m_262824_(new ResourceLocation("solrelix", "start_beams")));
    public static final RegistryObject<SoundEvent> MECHANISMS_HUM = SOUNDS.register("mechanisms_hum",
            () -> SoundEvent.m_262824_(new ResourceLocation("solrelix", "mechanisms_hum")));
    public static final RegistryObject<SoundEvent> BLAST = SOUNDS.register("blast",
            () -> SoundEvent.m_262824_(new ResourceLocation("solrelix", "blast")));

    public static void register(IEventBus eventBus) {
        SOUNDS.register(eventBus);
    }
}
