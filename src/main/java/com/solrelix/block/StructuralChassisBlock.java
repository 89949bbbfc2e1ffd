/*
 * Defines a plain multiblock casing block with a single HIDDEN flag and no block entity. Setting
 * HIDDEN switches rendering to INVISIBLE while the full-cube shape is kept, matching the port
 * block's visibility handling but without facing or rotation.
 */
package com.solrelix.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Структурный корпус — блок мультиблоков, который можно скрыть через свойство HIDDEN.
 */
public class StructuralChassisBlock extends Block {

    /**
     * A separate property instance from SingularityPortBlock.HIDDEN even though both use the name
     * "hidden"; each block registers its own.
     */
    public static final BooleanProperty HIDDEN = BooleanProperty.m_61465_("hidden");

    public StructuralChassisBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Casing starts visible; only a state with HIDDEN true hides it.
        this.m_49959_(this.m_49966_().m_61124_(HIDDEN, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // HIDDEN is the only property, so each casing block has just two states.
        builder.m_61104_(HIDDEN);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The full cube stays for every state, so a hidden casing still has its full shape.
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
        // Hidden casing draws no model but stays in the world with its shape.
        if (state.m_61143_(HIDDEN)) {
            return RenderShape.INVISIBLE;
        }
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }
}
