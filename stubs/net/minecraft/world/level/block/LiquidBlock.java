// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A fluid in block form: level 0 is the source, 1-7 flowing, 8+ falling. */
public class LiquidBlock extends Block {
    public static final IntegerProperty f_54688_ = BlockStateProperties.f_61422_;
    private final Supplier<? extends FlowingFluid> fluid;

    public LiquidBlock(Supplier<? extends FlowingFluid> fluid, BlockBehaviour.Properties properties) {
        super(properties);
        this.fluid = fluid;
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54688_, 0));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54688_);
    }

    public FlowingFluid getFluid() {
        return fluid.get();
    }

    @Override
    public FluidState m_5888_(BlockState state) {
        int level = state.m_61143_(f_54688_);
        if (level == 0) return getFluid().m_76068_(false);
        return level >= 8 ? getFluid().m_75953_(8, true) : getFluid().m_75953_(8 - level, false);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        // Always schedules the fluid tick; vanilla first checks for lava touching water and turns
        // the lava into obsidian, cobblestone or basalt, which never happens here.
        level.m_186469_(pos, state.m_60819_().m_76152_(), getFluid().m_6718_(level));
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
                        boolean movedByPiston) {
        // Same unconditional tick as on placement.
        level.m_186469_(pos, state.m_60819_().m_76152_(), getFluid().m_6718_(level));
    }
}
