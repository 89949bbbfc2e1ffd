// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public int m_19484_() {
        return color;
    }

    public String m_19481_() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        return key == null ? "effect.unknown" : "effect." + key.m_135827_() + "." + key.m_135815_();
    }

    public boolean m_8093_() {
        return this == MobEffects.f_19601_ || this == MobEffects.f_19602_;
    }

    /**
     * Unlike the game, wither and hunger never get a tick here.
     */
    public boolean m_6584_(int duration, int amplifier) {
        if (m_8093_()) return duration >= 1;
        int interval;
        if (this == MobEffects.f_19605_) {
            interval = 50 >> amplifier;
        } else if (this == MobEffects.f_19614_) {
            interval = 25 >> amplifier;
        } else {
            return false;
        }
        return interval <= 0 || duration % interval == 0;
    }

    /**
     * Unlike the game, instant health and instant damage do not swap on undead, and wither, hunger
     * and saturation have no effect here.
     */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (this == MobEffects.f_19605_) {
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
        } else if (this == MobEffects.f_19614_) {
            if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_9236_().m_269111_().m_269425_(), 1.0F);
        } else if (this == MobEffects.f_19601_) {
            entity.m_5634_(Math.max(4 << amplifier, 0));
        } else if (this == MobEffects.f_19602_) {
            entity.m_6469_(entity.m_9236_().m_269111_().m_269425_(), 6 << amplifier);
        }
    }
}
