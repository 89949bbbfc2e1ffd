/*
 * Declares one particle type, "rift_stream", as a SimpleParticleType, which carries no options
 * beyond its type.
 */
package com.solrelix.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "solrelix");

    /**
     * The supplier runs only when this register is attached to the event bus.
     */
    public static final RegistryObject<SimpleParticleType> RIFT_STREAM =
            PARTICLE_TYPES.register("rift_stream", () -> new SimpleParticleType(false));
}
