/*
 * Overrides the tick delay, spread drop-off and slope search distance of water, lava and Forge
 * flowing fluids with string values stored on a property corrector. These methods receive only a
 * level reader, so lookup reads the level and position from LevelContextStack, which
 * FluidTickPositionMixin pushes around each fluid tick. Outside such a tick, on a client, or with
 * no corrector, the vanilla values stand.
 */
package com.solrelix.mixin.liquidEC;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.LevelContextStack;
import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.LavaFluid;
import net.minecraft.world.level.material.WaterFluid;
import net.minecraftforge.fluids.ForgeFlowingFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin ({WaterFluid.class, LavaFluid.class, ForgeFlowingFluid.class})
public abstract class FluidPropertiesMixin {

    @Inject (method = "getTickDelay", at = @At ("HEAD"), cancellable = true)
    private void solrelix$speed(LevelReader level, CallbackInfoReturnable<Integer> cir) {
        String val = lookup("liquidSpeed");
        if (val == null) return;
        try {
            int tick = Integer.parseInt(val);
            // Zero maps to Integer.MAX_VALUE, the longest delay an int allows, and negatives clamp
            // to 1: "-3" gives 1, "5" gives 5.
            cir.setReturnValue(tick == 0 ? Integer.MAX_VALUE : Math.max(1, tick));
        } catch (NumberFormatException ignored) {
        }
    }

    @Inject (method = "getDropOff", at = @At ("HEAD"), cancellable = true)
    private void solrelix$range(LevelReader level, CallbackInfoReturnable<Integer> cir) {
        String val = lookup("liquidRange");
        if (val == null) return;
        try {
            // Negative ranges clamp to 0, so "-4" gives 0; a non-numeric string is swallowed and
            // the vanilla value is kept.
            cir.setReturnValue(Math.max(0, Integer.parseInt(val)));
        } catch (NumberFormatException ignored) {
        }
    }

    @Inject (method = "getSlopeFindDistance", at = @At ("HEAD"), cancellable = true)
    private void solrelix$slope(LevelReader level, CallbackInfoReturnable<Integer> cir) {
        // Same clamping as the range: at least 0, and a bad number keeps the vanilla value.
        String val = lookup("liquidSlopeSearch");
        if (val == null) return;
        try {
            cir.setReturnValue(Math.max(0, Integer.parseInt(val)));
        } catch (NumberFormatException ignored) {
        }
    }

    // Returns null, meaning keep vanilla, when no tick context is on the stack, the level is
    // client-side, or no corrector covers the position.
    private String lookup(String sKey) {
        Level level = LevelContextStack.peekLevel();
        BlockPos pos = LevelContextStack.peekPos();
        if (level == null || pos == null || level.f_46443_) return null;

        PropertyCorrectorBlockEntity data = ShapeRegistry.findAt(level, pos);
        if (data == null) return null;

        // The key is the fluid returned by m_6859_ on this fluid; that is the same key
        // FluidTypeMixin uses.
        return data.getSpecialProperties(((Fluid) (Object) this).m_6859_()).get(sKey);
    }
}
