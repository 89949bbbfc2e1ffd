package com.solrelix.special;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.level.block.SoundType;

/**
 * Maps the lowercase string names used in {@code blockSoundType} custom properties
 * to the corresponding vanilla {@link SoundType} constants.
 */
public final class SoundTypeRegistry {

    /**
     * Filled only in the static block. Keys are lowercase to match the normalisation in byName.
     */
    private static final Map<String, SoundType> BY_NAME = new HashMap<>();

    static {
        BY_NAME.put("stone", SoundType.f_56742_);
        BY_NAME.put("wood", SoundType.f_56736_);
        BY_NAME.put("gravel", SoundType.f_56739_);
        BY_NAME.put("grass", SoundType.f_56740_);
        BY_NAME.put("metal", SoundType.f_56743_);
        BY_NAME.put("glass", SoundType.f_56744_);
        BY_NAME.put("wool", SoundType.f_56745_);
        BY_NAME.put("sand", SoundType.f_56746_);
        BY_NAME.put("snow", SoundType.f_56747_);
        BY_NAME.put("slime", SoundType.f_56750_);
        BY_NAME.put("honey", SoundType.f_56751_);
        BY_NAME.put("anvil", SoundType.f_56749_);
        BY_NAME.put("amethyst", SoundType.f_154654_);
        BY_NAME.put("bone", SoundType.f_56724_);
        BY_NAME.put("netherite", SoundType.f_56725_);
        BY_NAME.put("chain", SoundType.f_56728_);
        BY_NAME.put("mud", SoundType.f_222469_);
        BY_NAME.put("sculk", SoundType.f_154675_);
    }

    private SoundTypeRegistry() {}

    /**
     * Returns the {@link SoundType} for the given name, or {@code null} if the name is not recognised.
     */
    public static SoundType byName(String name) {
        // Trims and lowercases with Locale.ROOT, so " Wood " finds "wood". A null name throws
        // NullPointerException rather than returning null.
        return BY_NAME.get(name.trim().toLowerCase(Locale.ROOT));
    }
}
