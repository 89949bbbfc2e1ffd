/*
 * Replaces a player's dig speed with a per-item override from the PropertyCorrectorBlockEntity at
 * the player's position. The override is keyed by the item of the m_21205_ stack. Because it runs
 * at the return of getDigSpeed, vanilla's value is worked out first and kept when there is no
 * override.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Player.class)
public abstract class PlayerDigSpeedMixin {
    /**
     * remap is off, so the target is matched by the literal name getDigSpeed. The override ignores
     * state and pos, so it applies to every block alike.
     */
    @Inject(method = "getDigSpeed", at = @At("RETURN"), cancellable = true, remap = false)
    private void solrelix$overrideDigSpeed(BlockState state, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        Player player = (Player) (Object) this;
        PropertyCorrectorBlockEntity shape = ShapeRegistry.findAt(player.m_9236_(), player.m_20183_());
        if (shape == null) {
            return;
        }

        Float customSpeed = shape.getDigSpeedOverrides().get(player.m_21205_().m_41720_());
        if (customSpeed != null) {
            cir.setReturnValue(customSpeed);
        }
    }
}
