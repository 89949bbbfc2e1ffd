// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
