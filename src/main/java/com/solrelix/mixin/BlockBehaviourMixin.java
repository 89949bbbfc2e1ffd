/*
 * Applies per-block special properties from the PropertyCorrectorBlockEntity that ShapeRegistry
 * finds at a position, on top of vanilla block behaviour. Each injection runs at the head of the
 * vanilla method, looks up the handler, and reads a string property keyed by the block's item. It
 * overrides the result only when the property is present and usable; otherwise vanilla runs
 * unchanged. Redstone emission, signal strength, conduction, light opacity and collision phasing
 * work this way, and blocks flagged blockFalling can also turn into falling blocks when a
 * neighbour changes.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.class)
public abstract class BlockBehaviourMixin {

    /**
     * This never cancels, so vanilla neighbour handling still runs after the fall check.
     */
    @Inject(method = "neighborChanged", at = @At("HEAD"))
    private void onNeighborChanged(BlockState state, Level level, BlockPos pos,
                                   Block neighborBlock, BlockPos neighborPos, boolean movedByPiston,
                                   CallbackInfo ci) {
        if (level.m_5776_()) return;
        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(level, pos);
        if (handler == null) return;

        Block thisBlock = state.m_60734_();
        // Only the text true, in any case, enables falling, because Boolean.parseBoolean reads
        // anything else as false.
        String falling = handler.getSpecialProperties(thisBlock.m_5456_()).get("blockFalling");
        if (falling == null || !Boolean.parseBoolean(falling)) return;

        BlockState below = level.m_8055_(pos.m_7495_());
        if (!below.m_60795_() && !below.m_247087_()) return;
        // Skips positions whose Y is below the level's m_141937_() value.
        if (pos.m_123342_() < level.m_141937_()) return;
        BlockState currentState = level.m_8055_(pos);
        // This compares by identity: if the position now holds a different state from the one that
        // was notified, nothing falls.
        if (currentState != state) return;
        FallingBlockEntity.m_201971_(level, pos, state);
    }

    /**
     * This method gets no position, so it asks ShapeRegistry.hasBlockProperty about the block type
     * instead of looking up a handler at a position.
     */
    @Inject(method = "isSignalSource", at = @At("HEAD"), cancellable = true)
    private void solrelix$isSignalSource(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        if (ShapeRegistry.hasBlockProperty(state.m_60734_(), "blockRedstoneEmitter")) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "getSignal", at = @At("HEAD"), cancellable = true)
    private void solrelix$getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction,
                                          CallbackInfoReturnable<Integer> cir) {
        // ShapeRegistry.findAt needs a full Level, so any other BlockGetter keeps vanilla
        // behaviour.
        if (!(level instanceof Level l)) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
        if (handler == null) return;

        Block block = state.m_60734_();
        String emitter = handler.getSpecialProperties(block.m_5456_()).get("blockRedstoneEmitter");
        if (emitter == null || !Boolean.parseBoolean(emitter)) return;

        String signal = handler.getSpecialProperties(block.m_5456_()).get("blockRedstoneSignal");
        // The strength defaults to 15 when blockRedstoneSignal is missing or not an integer. Any
        // value is clamped to 0..15, so "20" gives 15 and "-3" gives 0.
        int value = 15;
        if (signal != null) {
            try {
                value = Integer.parseInt(signal);
            } catch (NumberFormatException ignored) {}
        }

        cir.setReturnValue(Math.min(15, Math.max(0, value)));
    }

    @Inject(method = "isRedstoneConductor", at = @At("HEAD"), cancellable = true)
    private void solrelix$redstoneConductor(BlockState state, BlockGetter level, BlockPos pos,
                                                   CallbackInfoReturnable<Boolean> cir) {
        if (!(level instanceof Level l)) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
        if (handler == null) return;

        Block block = state.m_60734_();
        String value = handler.getSpecialProperties(block.m_5456_()).get("blockRedstoneConductor");
        // A missing property keeps vanilla. Any value that is present forces the result, and text
        // other than true makes the block a non-conductor.
        if (value != null) {
            cir.setReturnValue(Boolean.parseBoolean(value));
        }
    }

    @Inject(method = "getDirectSignal", at = @At("HEAD"), cancellable = true)
    private void solrelix$getDirectSignal(BlockState state, BlockGetter level, BlockPos pos,
                                                Direction direction, CallbackInfoReturnable<Integer> cir) {
        if (!(level instanceof Level l)) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
        if (handler == null) return;

        Block block = state.m_60734_();
        String emitter = handler.getSpecialProperties(block.m_5456_()).get("blockRedstoneEmitter");
        String strong = handler.getSpecialProperties(block.m_5456_()).get("blockRedstoneStrong");
        // A direct signal needs both the emitter and the strong flags. An emitter without strong
        // only gives the signal from getSignal.
        if (emitter == null || !Boolean.parseBoolean(emitter)) return;
        if (strong == null || !Boolean.parseBoolean(strong)) return;

        String signal = handler.getSpecialProperties(block.m_5456_()).get("blockRedstoneSignal");
        // Parsing, default and clamping are the same as in getSignal.
        int value = 15;
        if (signal != null) {
            try {
                value = Integer.parseInt(signal);
            } catch (NumberFormatException ignored) {}
        }

        cir.setReturnValue(Math.min(15, Math.max(0, value)));
    }

    @Inject(method = "getLightBlock", at = @At("HEAD"), cancellable = true)
    private void solrelix$lightOpacity(BlockState state, BlockGetter level, BlockPos pos,
                                             CallbackInfoReturnable<Integer> cir) {
        if (!(level instanceof Level l)) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
        if (handler == null) return;

        Block block = state.m_60734_();
        String opacity = handler.getSpecialProperties(block.m_5456_()).get("blockLightOpacity");
        if (opacity == null) return;

        // Unlike the signal methods, an opacity that can't be parsed falls back to vanilla rather
        // than to a default.
        try {
            int value = Integer.parseInt(opacity);
            cir.setReturnValue(Math.max(0, Math.min(15, value)));
        } catch (NumberFormatException ignored) {}
    }

    @Inject(method = "getCollisionShape", at = @At("HEAD"), cancellable = true)
    private void solrelix$phasing(BlockState state, BlockGetter level, BlockPos pos,
                                        CollisionContext context, CallbackInfoReturnable<VoxelShape> cir) {
        if (!(level instanceof Level l)) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
        if (handler == null) return;

        Block block = state.m_60734_();
        String phasing = handler.getSpecialProperties(block.m_5456_()).get("blockPhasing");
        // When phasing is on, every caller gets Shapes.m_83040_(), whatever the collision context.
        if (phasing != null && Boolean.parseBoolean(phasing)) {
            cir.setReturnValue(Shapes.m_83040_());
        }
    }
}
