/*
 * Client-only particle that hovers around its spawn point on a smooth three-axis path, then fades
 * out and ends after roughly 380 to 420 ticks. The constructor fixes the origin, lifetime and a
 * random phase. Each tick, m_5989_ recomputes the position from those values and adjusts f_107230_
 * to fade in and out. Provider builds one for each spawn request.
 */
package com.solrelix.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class RiftStreamParticle extends TextureSheetParticle {
    private final double originX, originY, originZ;
    private final double randomPhase;
    private final SpriteSet sprites;

    protected RiftStreamParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.originX = x;
        this.originY = y;
        this.originZ = z;

        this.f_107227_ = 0.05F;
        this.f_107228_ = 0.0F;
        this.f_107229_ = 0.08F;
        // Lifetime is 380 plus a value drawn from f_107223_ with bound 40; m_5989_ compares
        // f_107224_ against it.
        this.f_107225_ = 380 + this.f_107223_.m_188503_(40);
        this.f_107226_ = 0.0F;
        
        this.f_107663_ = 0.6F + this.f_107223_.m_188501_() * 0.4F;

        // A phase in the range zero to two pi, so particles spawned at one point start at
        // different places on the path.
        this.randomPhase = this.f_107223_.m_188500_() * Math.PI * 2.0;

        // Starts at zero so the fade-in in m_5989_ begins from nothing.
        this.f_107230_ = 0.0F;
        this.m_108339_(sprites);
    }

    @Override public ParticleRenderType m_7556_() { return ParticleRenderType.f_107431_; }

   @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // When f_107224_ reaches f_107225_, m_107274_ is called and the tick stops before any
        // movement.
        if (this.f_107224_++ >= this.f_107225_) { this.m_107274_(); return; }

        // The angle grows by 0.05 each tick. The three axes use frequencies 1, 0.7 and 1.3, so the
        // path winds instead of retracing a single circle.
        double time = this.f_107224_ * 0.05 + this.randomPhase;
        double offsetX = Math.sin(time) * 0.2; // You can increase this number for wider arcs
        double offsetY = Math.cos(time * 0.7) * 0.2;
        double offsetZ = Math.sin(time * 1.3) * 0.2;

        // The position is rebuilt from the stored origin, not added to the last one, so it cannot
        // drift past 0.2 on any axis.
        this.m_107264_(this.originX + offsetX, this.originY + offsetY, this.originZ + offsetZ);

        // Cast before dividing to avoid integer division. With lifetime 400, tick 10 gives 0.025,
        // so f_107230_ is 0.45; tick 380 gives 0.95, and 0.05/0.1×0.9 is also 0.45.
        float agePercent = (float) this.f_107224_ / this.f_107225_;
        if (agePercent < 0.05F) {
            this.f_107230_ = (agePercent / 0.05F) * 0.9F;
        } else if (agePercent > 0.9F) {
            this.f_107230_ = ((1.0F - agePercent) / 0.1F) * 0.9F;
        } else {
            this.f_107230_ = 0.9F;
        }
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }
        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
            return new RiftStreamParticle(level, x, y, z, sprites);
        }
    }
}
