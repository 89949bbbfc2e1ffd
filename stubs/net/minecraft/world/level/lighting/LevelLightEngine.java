// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

/** The stand-in world keeps no light levels, so there is nothing to recheck. */
public class LevelLightEngine {
    public void m_7174_(BlockPos pos) {
    }
}
