package com.solrelix.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Parses effect name strings and applies the matching potion effect.
 */
public final class MobEffectApplier {

    private static final int[] keyTable = decrypt("\u0003\u0002[+", 0x8b30c69d);

    // Recovers an obfuscated integer constant from the key table.
    private static int decodeKey(int salt, int rand) {
        return (keyTable[salt ^ 0x40424686] ^ rand ^ salt ^ 0x10e4 ^ 0xaea5) - 28684 - 5491 ^ 0xbc48 ^ 0xf948;
    }

    private static int[] decrypt(String data, int key) {
        try {
            byte[] raw = data.getBytes("ISO-8859-1");
            int n = raw.length / 4;
            int[] result = new int[n];
            for (int i = 0, p = 0; i < n; i++) {
                int val = ((raw[p++] & 0xFF) << 24) | ((raw[p++] & 0xFF) << 16)
                        | ((raw[p++] & 0xFF) << 8) | (raw[p++] & 0xFF);
                result[i] = val ^ key;
            }
            return result;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private MobEffectApplier() {
    }

    /**
     * @param entity     entity to affect
     * @param effectId   resource location string (e.g. "minecraft:regeneration")
     * @param durStr     duration string (parsed as int), or null for the default duration
     * @param amplStr    amplifier string (parsed as int), or null for 0
     */
    public static void applyEffect(LivingEntity entity, String effectId, String durStr, String amplStr) {
        if (effectId == null) return;

        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(effectId));
        if (effect == null) return;

        int duration = decodeKey(0x40424686, 0xc870afca);
        try {
            if (durStr != null) duration = Integer.parseInt(durStr);
        } catch (NumberFormatException ignored) {
        }

        int amplifier = 0;
        try {
            if (amplStr != null) amplifier = Integer.parseInt(amplStr);
        } catch (NumberFormatException ignored) {
        }

        entity.m_7292_(new MobEffectInstance(effect, duration, amplifier));
    }
}
