// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.material;

/** Map colours the mod names; the stand-in draws no maps, so each is a plain token. */
public class MapColor {
    public static final MapColor f_283748_ = new MapColor();
    public static final MapColor f_283750_ = new MapColor();
    public static final MapColor f_283779_ = new MapColor();
    public static final MapColor f_283784_ = new MapColor();
    public static final MapColor f_283818_ = new MapColor();
    public static final MapColor f_283832_ = new MapColor();
    public static final MapColor f_283889_ = new MapColor();
    public static final MapColor f_283913_ = new MapColor();
    public static final MapColor f_283916_ = new MapColor();
    public static final MapColor f_283931_ = new MapColor();
}
