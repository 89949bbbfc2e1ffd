/*
 * Widens the furnace menu's fuel check to accept items that a property corrector at the furnace's
 * position gives a burnTime entry. Menus whose container is not a furnace block entity, and
 * furnaces with no corrector, fall through to the vanilla check.
 */
package com.solrelix.mixin.furnace;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin (AbstractFurnaceMenu.class)
public abstract class AbstractFurnaceMenuMixin {

    // Shadow of the menu's container; only when it is a furnace block entity is there a level and
    // position to look up.
    @Shadow
    @Final
    private Container f_38955_;

    @Inject (method = "isFuel", at = @At ("HEAD"), cancellable = true)
    private void solrelix$allowCustomFuelShiftClick(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (!(this.f_38955_ instanceof AbstractFurnaceBlockEntity furnace)) return;
        Level level = furnace.m_58904_();
        if (level == null) return;
        PropertyCorrectorBlockEntity data = ShapeRegistry.findAt(level, furnace.m_58899_());
        if (data == null) return;//normal furnace
        // Only the presence of burnTime counts, not its value; a missing key keeps the vanilla
        // answer, so this adds fuels but never removes any.
        if (data.getSpecialProperties(stack.m_41720_()).get("burnTime") != null) cir.setReturnValue(true);
    }
}
