/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class BrewLingeringPotionTrigger extends PlayerCriterionTrigger {
    public BrewLingeringPotionTrigger(ResourceLocation id) {
        super(id);
    }
}
