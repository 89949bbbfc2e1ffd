/*
 * Overrides the fuel slot's placement check so a player can put custom fuel into it directly. When
 * the slot's container is a furnace block entity whose position has a property corrector, an item
 * with a burnTime entry is allowed. No client-side check is made here.
 */
package com.solrelix.mixin.furnace;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.FurnaceFuelSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin (FurnaceFuelSlot.class)
public abstract class FurnaceFuelSlotUIMixin {

    @Inject (method = "mayPlace", at = @At ("HEAD"), cancellable = true)
    private void solrelix$allowCustomFuelManual(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // The container field is reached by casting to Slot, since the mixin class itself does not
        // extend it.
        Container c = ((Slot) (Object) this).f_40218_;
        if (!(c instanceof AbstractFurnaceBlockEntity furnace)) return;

        Level level = furnace.m_58904_();
        if (level == null) return;

        PropertyCorrectorBlockEntity data = ShapeRegistry.findAt(level, furnace.m_58899_());
        if (data == null) return;

        // Items without burnTime fall through to the vanilla fuel test instead of being refused.
        if (data.getSpecialProperties(stack.m_41720_()).get("burnTime") != null) cir.setReturnValue(true);
    }
}
