/*
 * Pushes the level and position onto LevelContextStack at the start of every flowing fluid tick
 * and pops them when it returns, so FluidPropertiesMixin can resolve overrides for that position.
 */
package com.solrelix.mixin.liquidEC;

import com.solrelix.util.LevelContextStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin (FlowingFluid.class)
public abstract class FluidTickPositionMixin {

    @Inject (method = "tick", at = @At ("HEAD"))
    private void solrelix$pushPos(Level l, BlockPos p, FluidState s, CallbackInfo ci) {
        LevelContextStack.push(l, p);
    }

    // RETURN matches every return point, so each push gets a pop unless the tick throws.
    @Inject (method = "tick", at = @At ("RETURN"))
    private void solrelix$popPos(Level l, BlockPos p, FluidState s, CallbackInfo ci) {
        LevelContextStack.pop();
    }
}
