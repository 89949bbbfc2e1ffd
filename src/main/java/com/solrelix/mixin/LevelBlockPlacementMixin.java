/*
 * Turns a freshly placed block into a falling block when the PropertyCorrectorBlockEntity found at
 * that position sets blockFalling to true for it. The hook runs at the return of Level.setBlock
 * and acts only if the placement succeeded and the level's f_46443_ flag is false. The block below
 * must pass m_60795_ or m_247087_.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class LevelBlockPlacementMixin {
    @Inject(method = "setBlock", at = @At("RETURN"))
    private void solrelix$checkFallingBlock(BlockPos pos, BlockState state, int flags, CallbackInfoReturnable<Boolean> cir) {
        if (!cir.getReturnValue()) {
            return;
        }

        Level level = (Level) (Object) this;
        if (level.f_46443_) {
            return;
        }

        PropertyCorrectorBlockEntity shape = ShapeRegistry.findAt(level, pos);
        if (shape == null) {
            return;
        }

        // Properties are looked up by the item from the placed block's m_5456_, so the setting
        // follows the block type rather than the exact state.
        String fallingStr = shape.getSpecialProperties(state.m_60734_().m_5456_()).get("blockFalling");
        if (fallingStr == null || !Boolean.parseBoolean(fallingStr)) {
            return;
        }

        // Only fall when the block below is air or replaceable
        BlockState below = level.m_8055_(pos.m_7495_());
        if (below.m_60795_() || below.m_247087_()) {
            // Skip positions below the world's minimum height
            if (pos.m_123342_() < level.m_141937_()) {
                return;
            }
            // Only drop the block if it is still the state that was just placed
            if (level.m_8055_(pos) != state) {
                return;
            }
            FallingBlockEntity.m_201971_(level, pos, state);
        }
    }
}
