/*
 * Lets a furnace block entity accept into slot 1 any item for which the property corrector at its
 * position defines burnTime. Other slots, client levels and furnaces without a corrector keep the
 * vanilla placement rules.
 */
package com.solrelix.mixin.furnace;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin (AbstractFurnaceBlockEntity.class)
public abstract class FurnaceFuelSlotMixin {

    @Inject (method = "canPlaceItem", at = @At ("HEAD"), cancellable = true)
    private void solrelix$allowCustomFuel(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (slot != 1) return;//not the fuel slot

        AbstractFurnaceBlockEntity furnace = (AbstractFurnaceBlockEntity) (Object) this;
        Level level = furnace.m_58904_();
        // Unlike the menu and slot hooks, this one also returns on client-side levels, so the
        // override takes effect only on the server.
        if (level == null || level.f_46443_) return;


        PropertyCorrectorBlockEntity data = ShapeRegistry.findAt(level, furnace.m_58899_());
        if (data == null) return;//normal furnace


        if (data.getSpecialProperties(stack.m_41720_()).get("burnTime") != null) {
            cir.setReturnValue(true);
            // setReturnValue already cancels a cancellable callback; this call restates that.
            cir.cancel();
        }
    }
}
