// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level;

public interface LevelReader extends BlockAndTintGetter {
    boolean m_5776_();

    int m_141937_();
}
