// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level;

/** Only passed to explosion-resistance queries; the stand-in world makes no vanilla explosions. */
public class Explosion {
}
