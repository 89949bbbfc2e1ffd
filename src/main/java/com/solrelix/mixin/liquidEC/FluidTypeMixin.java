/*
 * Overrides a Forge fluid type's position-aware light level and density with the liquidLuminosity
 * and liquidDensity strings from the property corrector at that position. Both hooks need a full
 * Level, so calls made with any other getter keep the vanilla values. remap = false is set because
 * these Forge methods are targeted by their plain descriptors.
 */
package com.solrelix.mixin.liquidEC;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.fluids.FluidType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin (FluidType.class)
public abstract class FluidTypeMixin {

    @Inject (method = "getLightLevel(Lnet/minecraft/world/level/material/FluidState;Lnet/minecraft/world/level/BlockAndTintGetter;Lnet/minecraft/core/BlockPos;)I", at = @At ("HEAD"), cancellable = true, remap = false)
    private void solrelix$luminosity(FluidState state, BlockAndTintGetter getter, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // Only a Level can be searched by ShapeRegistry, so any other getter keeps the vanilla
        // light level.
        if (!(getter instanceof Level level)) return;
        PropertyCorrectorBlockEntity data = ShapeRegistry.findAt(level, pos);
        if (data == null) return;
        // The key is the state's fluid passed through m_6859_, matching the keys
        // FluidPropertiesMixin reads.
        String val = data.getSpecialProperties(state.m_76152_().m_6859_()).get("liquidLuminosity");
        if (val == null) return;
        try {
            // Clamped to the light range 0 to 15: "20" gives 15, "-2" gives 0; a non-numeric value
            // keeps the vanilla level.
            cir.setReturnValue(Math.max(0, Math.min(15, Integer.parseInt(val))));
        } catch (NumberFormatException ignored) {
        }
    }

    @Inject (method = "getDensity(Lnet/minecraft/world/level/material/FluidState;Lnet/minecraft/world/level/BlockAndTintGetter;Lnet/minecraft/core/BlockPos;)I", at = @At ("HEAD"), cancellable = true, remap = false)
    private void solrelix$density(FluidState state, BlockAndTintGetter getter, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // Same Level requirement as the light hook; other getters keep the vanilla density.
        if (!(getter instanceof Level level)) return;
        PropertyCorrectorBlockEntity data = ShapeRegistry.findAt(level, pos);
        if (data == null) return;
        String val = data.getSpecialProperties(state.m_76152_().m_6859_()).get("liquidDensity");
        if (val == null) return;
        try {
            // Density is not clamped, so any parsable int, including negatives, is returned as is.
            cir.setReturnValue(Integer.parseInt(val));
        } catch (NumberFormatException ignored) {
        }
    }
}
