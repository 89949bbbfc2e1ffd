// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the vanilla particle types SolreLix names.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    /**
     * Dust is a bare type with no options deserializer or codec, unlike Minecraft's, which
     * registers both for it.
     */
    public static final ParticleType<DustParticleOptions> f_123805_ = register("dust", new ParticleType<>(false) { });
    public static final SimpleParticleType f_123755_ = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType f_123766_ = register("sweep_attack", new SimpleParticleType(true));
    public static final SimpleParticleType f_123789_ = register("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType f_123797_ = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType f_123812_ = register("explosion_emitter", new SimpleParticleType(true));
    public static final SimpleParticleType f_235898_ = register("sculk_soul", new SimpleParticleType(false));
    public static final SimpleParticleType f_235902_ = register("sonic_boom", new SimpleParticleType(true));

    private static <T extends ParticleType<?>> T register(String name, T type) {
        ForgeRegistries.PARTICLE_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }
}
