// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this, 8, false, true);

    public final FluidState m_76145_() {
        return defaultState;
    }

    public abstract Item m_6859_();

    public abstract int m_6718_(LevelReader level);

    protected abstract BlockState m_5804_(FluidState state);

    protected boolean m_6759_() {
        return false;
    }

    public void m_6292_(Level level, BlockPos pos, FluidState state) {
    }
}
