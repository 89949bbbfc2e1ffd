/*
 * Brackets each furnace server tick with a LevelContext entry for that furnace's level and
 * position, so code reached during the tick can tell which furnace is ticking.
 */
package com.solrelix.mixin.furnace;

import com.solrelix.util.LevelContext;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin (AbstractFurnaceBlockEntity.class)
public abstract class FurnaceTickMixin {

    @Inject (method = "serverTick", at = @At ("HEAD"))
    private static void solrelix$pushPos(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be, CallbackInfo ci) {
        LevelContext.set(level, pos);
    }

    @Inject (method = "serverTick", at = @At ("TAIL"))
    private static void solrelix$popPos(Level level, BlockPos pos, BlockState state, AbstractFurnaceBlockEntity be, CallbackInfo ci) {
        // TAIL targets only the final return, so an early return or an exception inside the tick
        // leaves the context set until the next call to set.
        LevelContext.clear();
    }
}
