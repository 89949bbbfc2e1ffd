package com.solrelix.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Shared utility for applying {@link MobEffectInstance} entries described by string properties.
 */
public final class EffectApplier {

    private EffectApplier() {}

    /**
     * Applies a potion-style effect to {@code target}.
     *
     * @param target       the entity that will receive the effect
     * @param effectId     the mob-effect registry id (e.g. "minecraft:speed")
     * @param durationRaw  duration string in ticks; parse failure falls back to the default (60)
     * @param amplifierRaw amplifier string; parse failure falls back to the default (0)
     */
    public static void apply(LivingEntity target,
                             String effectId, String durationRaw, String amplifierRaw) {
        // A null id, or one not in the mob effect registry, applies nothing.
        if (effectId == null) return;
        MobEffect effect = ForgeRegistries.MOB_EFFECTS
                .getValue(new ResourceLocation(effectId));
        if (effect == null) return;

        int duration = 60;
        int amplifier = 0;
        // Each value falls back on its own: "abc" for duration with "2" for amplifier gives 60
        // ticks at amplifier 2. Parsed numbers, negatives included, pass through unchanged.
        try { if (durationRaw != null) duration = Integer.parseInt(durationRaw); }
        catch (NumberFormatException ignored) {}
        try { if (amplifierRaw != null) amplifier = Integer.parseInt(amplifierRaw); }
        catch (NumberFormatException ignored) {}

        target.m_7292_(new MobEffectInstance(effect, duration, amplifier));
    }
}
