// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block;

/** A block's sound set; the stand-in plays no sounds, so each is a plain token. */
public class SoundType {
    public static final SoundType f_56736_ = new SoundType();
    public static final SoundType f_56739_ = new SoundType();
    public static final SoundType f_56740_ = new SoundType();
    public static final SoundType f_56742_ = new SoundType();
    public static final SoundType f_56743_ = new SoundType();
    public static final SoundType f_56744_ = new SoundType();
    public static final SoundType f_56745_ = new SoundType();
    public static final SoundType f_56746_ = new SoundType();
    public static final SoundType f_56747_ = new SoundType();
    public static final SoundType f_56749_ = new SoundType();
    public static final SoundType f_56750_ = new SoundType();
    public static final SoundType f_56751_ = new SoundType();
    public static final SoundType f_56724_ = new SoundType();
    public static final SoundType f_56725_ = new SoundType();
    public static final SoundType f_56728_ = new SoundType();
    public static final SoundType f_154654_ = new SoundType();
    public static final SoundType f_154675_ = new SoundType();
    public static final SoundType f_222469_ = new SoundType();
}
