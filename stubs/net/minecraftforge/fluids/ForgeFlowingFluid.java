// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.fluids;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.FlowingFluid;

// Forge's default flow: tick rate 5, drop-off 1, slope-find distance 4.
public abstract class ForgeFlowingFluid extends FlowingFluid {
    @Override
    public int m_6718_(LevelReader level) {
        return 5;
    }

    @Override
    protected int m_6713_(LevelReader level) {
        return 1;
    }

    @Override
    protected int m_6719_(LevelReader level) {
        return 4;
    }
}
