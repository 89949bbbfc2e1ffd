/*
 * Defines a multiblock port block whose state holds a facing and a HIDDEN flag, each backed by its
 * own SingularityPortBlockEntity. HIDDEN changes only rendering, to INVISIBLE, while the full-cube
 * shape stays, so a hidden port is still solid and selectable. Placement always starts visible and
 * faces opposite the direction the placement context reports.
 */
package com.solrelix.block;

import com.solrelix.block.entity.SingularityPortBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Singularity Port Block — порт мультиблока, который можно скрыть через свойство HIDDEN.
 */
public class SingularityPortBlock extends BaseEntityBlock {

    /**
     * HIDDEN is read only in m_7514_; this class itself never sets it to true, except through the
     * state definition.
     */
    public static final BooleanProperty HIDDEN = BooleanProperty.m_61465_("hidden");
    /**
     * FACING is the same object as BlockStateProperties.f_61374_, so the rotate and mirror
     * methods, which use f_61374_ directly, act on the registered facing.
     */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public SingularityPortBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Default state is visible and facing NORTH.
        this.m_49959_(this.m_49966_().m_61124_(HIDDEN, false).m_61124_(FACING, Direction.NORTH));
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // HIDDEN is reset to false explicitly so every newly placed port is visible.
        return this.m_49966_()
                .m_61124_(HIDDEN, false)
                .m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        return state.m_61124_(BlockStateProperties.f_61374_, rot.m_55954_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirrorIn) {
        return state.m_60717_(mirrorIn.m_54846_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered, or the constructor's m_61124_ calls fail.
        builder.m_61104_(HIDDEN, FACING);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SingularityPortBlockEntity(pos, state);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A full cube for every state, hidden or not, so hiding does not change the shape.
        return Shapes.m_83144_();
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Hidden ports draw no model but keep their block entity and shape.
        if (state.m_61143_(HIDDEN)) {
            return RenderShape.INVISIBLE;
        }
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // super is reached only when the block type changes. State-only changes such as toggling
        // HIDDEN or FACING do nothing here.
        if (!state.m_60713_(newState.m_60734_())) {

            super.m_6810_(state, level, pos, newState, isMoving);
        }
    }
}
