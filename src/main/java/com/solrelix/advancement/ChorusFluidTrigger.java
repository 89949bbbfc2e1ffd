/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class ChorusFluidTrigger extends PlayerCriterionTrigger {
    public ChorusFluidTrigger(ResourceLocation id) {
        super(id);
    }
}
