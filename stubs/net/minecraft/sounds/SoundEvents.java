// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the vanilla sounds SolreLix names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class SoundEvents {
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11860_ = register("block.end_portal.spawn");
    public static final SoundEvent f_11900_ = register("entity.firework_rocket.large_blast");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_12019_ = register("entity.item.pickup");
    public static final SoundEvent f_12286_ = register("block.portal.ambient");
    public static final SoundEvent f_12288_ = register("block.portal.trigger");
    public static final SoundEvent f_12437_ = register("entity.splash_potion.throw");
    public static final SoundEvent f_12446_ = register("block.stone.hit");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final SoundEvent f_215771_ = register("entity.warden.sonic_boom");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent sound = SoundEvent.m_262824_(id);
        ForgeRegistries.SOUND_EVENTS.register(id, sound);
        return sound;
    }
}
