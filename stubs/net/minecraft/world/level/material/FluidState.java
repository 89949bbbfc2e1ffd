// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid with its amount (1-8) and whether it is a source or falling. */
public final class FluidState {
    private final Fluid type;
    private final int amount;
    private final boolean falling;
    private final boolean source;

    FluidState(Fluid type, int amount, boolean falling, boolean source) {
        this.type = type;
        this.amount = amount;
        this.falling = falling;
        this.source = source;
    }

    public Fluid m_76152_() {
        return type;
    }

    public boolean m_76178_() {
        return type.m_6759_();
    }

    public boolean m_76170_() {
        return source && !m_76178_();
    }

    public int m_76186_() {
        return m_76178_() ? 0 : amount;
    }

    boolean falling() {
        return falling;
    }

    public BlockState m_76188_() {
        return type.m_5804_(this);
    }

    public void m_76163_(Level level, BlockPos pos) {
        type.m_6292_(level, pos, this);
    }

    @Override
    public String toString() {
        return type.getClass().getSimpleName() + "[amount=" + m_76186_() + (source ? ",source" : "") + (falling ? ",falling" : "") + "]";
    }
}
