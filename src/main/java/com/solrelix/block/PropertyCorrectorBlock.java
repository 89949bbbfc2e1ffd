/*
 * Defines the controller block of a multiblock whose state holds a horizontal facing (f_61374_)
 * and a boolean redstone flag (f_61448_), each backed by its own PropertyCorrectorBlockEntity.
 * Neighbor updates on the server copy the redstone signal into the flag. On an off-to-on change,
 * with the redstone integrator module installed, they also flip the entity's active state.
 * Comparator output and the GUI both go through the entity: the first is gated on that module, the
 * second on isStructureComplete. On removal the entity runs showStructureBlocks and unlinkPort
 * before its capabilities are invalidated. Drops and placement pass through
 * OverloadPersistence.attachOverload and restoreOverload.
 */
package com.solrelix.block;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.init.ModBlockEntities;
import com.solrelix.init.ModItems;
import com.solrelix.util.OverloadPersistence;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Property Corrector Block — контроллер мультиблока.
 * Управляется редстоуном: можно включать/выключать с помощью модуля "Интегратор Редстоуна".
 */
public class PropertyCorrectorBlock extends BaseEntityBlock {

    /**
     * Default state faces NORTH with the flag false, so a new block counts as unpowered until the
     * first neighbor update compares it with the real signal.
     */
    public PropertyCorrectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_()
            .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH)
            .m_61124_(BlockStateProperties.f_61448_, false));
    }

    /**
     * The shape keeps a full 16x16 footprint but is 24 units tall, one and a half blocks. It is
     * returned for every state, whatever the facing.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 24.0D, 16.0D);

    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing is the opposite of the direction the placement context reports, so the front
        // points back toward the placer. The flag keeps its default false.
        return this.m_49966_().m_61124_(BlockStateProperties.f_61374_, context.m_8125_().m_122424_());
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here; otherwise the m_61124_ calls on them in the
        // constructor and elsewhere fail with an exception.
        builder.m_61104_(BlockStateProperties.f_61374_, BlockStateProperties.f_61448_);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Rotation remaps only the facing; the redstone flag passes through unchanged.
        return state.m_61124_(BlockStateProperties.f_61374_, rot.m_55954_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirrorIn) {
        // The mirror is turned into the rotation it applies to the current facing, and that
        // rotation is applied to the state.
        return state.m_60717_(mirrorIn.m_54846_(state.m_61143_(BlockStateProperties.f_61374_)));
    }

    @Override
    public boolean canConnectRedstone(BlockState state, BlockGetter level, BlockPos pos, @Nullable Direction direction) {
        return true; // Позволяем проводам и рычагам передавать сигнал
    }

    @Override
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.m_6861_(state, level, pos, block, fromPos, isMoving);
        // Only the server acts, so the toggle happens once per change and the client copy never
        // flips active on its own.
        if (!level.f_46443_) {
            boolean isPowered = level.m_276867_(pos);
            // Comparing with the stored flag means only real signal changes act. Repeated neighbor
            // updates at the same signal do nothing.
            if (isPowered != state.m_61143_(BlockStateProperties.f_61448_)) {

                // The flag is stored first, with update flag 3 (notify neighbors and send to
                // clients), so the next update at the same signal sees no difference.
                level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, isPowered), 3);

                // Only the rising edge toggles. A lever switched on then off flips an inactive
                // controller to active once; the falling edge just clears the flag.
                if (isPowered) {
                    BlockEntity be = level.m_7702_(pos);

                    if (be instanceof PropertyCorrectorBlockEntity controller) {

                        // Without the integrator module the flag still tracks the signal, but the
                        // active state is left as it is.
                        if (controller.hasModule(ModItems.MODULE_REDSTONE_INTEGRATOR.get())) {

                            controller.setActive(!controller.isActive());
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true; // Компаратор считывает уровень заряда контроллера
    }

    @Override
    public int m_6782_(BlockState blockState, Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);

        if (be instanceof PropertyCorrectorBlockEntity controller) {

            // Without the integrator module the comparator reads 0 even when energy is stored.
            if (!controller.hasModule(ModItems.MODULE_REDSTONE_INTEGRATOR.get())) {
                return 0;
            }

            int currentEnergy = controller.getEnergyStorage().getEnergyStored();
            int maxEnergy = controller.getEnergyStorage().getMaxEnergyStored();

            // The zero-capacity check also stops the division below from producing NaN or
            // infinity.
            if (maxEnergy == 0 || currentEnergy == 0) return 0;
            if (currentEnergy == maxEnergy) return 15;

            // Partial charge maps into 1..14, because the ratio is below 1 and the product
            // truncates to at most 13. For example, 250 of 1000 gives 0.25 * 14 = 3.5, truncated
            // to 3, so the output is 4.
            return 1 + (int) (((double) currentEnergy / maxEnergy) * 14.0);
        }
        // A missing or different block entity reads as 0.
        return 0;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    @Override
    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The entity's type must equal ModBlockEntities.PROPERTY_CORRECTOR, or the ticker lookup
        // below finds no match for it.
        return new PropertyCorrectorBlockEntity(pos, state);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // m_152132_ yields a ticker only when the requested type matches PROPERTY_CORRECTOR. The
        // client and server run separate static tick methods.
        if (level.f_46443_) {
            return m_152132_(type, ModBlockEntities.PROPERTY_CORRECTOR.get(),
                    (tickLevel, tickPos, tickState, tickBe) -> PropertyCorrectorBlockEntity.clientTick(tickLevel, tickPos, tickState, tickBe));
        }
        return m_152132_(type, ModBlockEntities.PROPERTY_CORRECTOR.get(),
                (tickLevel, tickPos, tickState, tickBe) -> PropertyCorrectorBlockEntity.serverTick(tickLevel, tickPos, tickState, tickBe));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Each path returns m_19078_ with the side flag, so client and server results differ only
        // by that flag, whatever the branch.
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof PropertyCorrectorBlockEntity controller) {

            // Проверяем структуру — открываем GUI только если она собрана
            if (!controller.isStructureComplete()) {
                if (!level.f_46443_) {
                    // Status messages are sent from the server only, so the player gets each one
                    // once and not a second copy from the client.
                    player.m_5661_(Component.m_237115_("message.solrelix.structure_incomplete"), true);
                }
                return InteractionResult.m_19078_(level.f_46443_);
            }

            if (!level.f_46443_) {
                // The buffer carries the controller position for the menu side to read. The
                // ServerPlayer cast holds because this branch runs only on the server.
                NetworkHooks.openScreen((ServerPlayer) player, controller, buf -> buf.m_130064_(pos));
            }
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (!level.f_46443_) {
            // Reached when the position holds no PropertyCorrectorBlockEntity at all.
            player.m_5661_(Component.m_237115_("message.solrelix.no_block_entity"), true);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Cleanup runs only when the block itself is replaced. A change of facing or flag alone
        // skips it.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);

            if (!level.f_46443_ && be instanceof PropertyCorrectorBlockEntity controller) {
                // The server uses the facing from the old state to run showStructureBlocks at pos,
                // then unlinks the port and invalidates capabilities. The client branch only
                // invalidates capabilities.
                controller.showStructureBlocks((ServerLevel) level, pos,
                    state.m_61143_(BlockStateProperties.f_61374_));
                controller.unlinkPort((ServerLevel) level);
                controller.invalidateCaps();
            } else if (be instanceof PropertyCorrectorBlockEntity controller) {
                controller.invalidateCaps();
            }
        }
        // super is called only after the lookup above, so the entity is still present when it is
        // fetched.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // The normal drop list, the loot parameters and this block's item go to attachOverload,
        // whose returned list is the final drop list.
        return OverloadPersistence.attachOverload(super.m_49635_(state, params), params, this.m_5456_());
    }

    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // restoreOverload runs after super with the placed stack, by which time the entity at pos
        // already exists.
        OverloadPersistence.restoreOverload(level, pos, stack);
    }
}
