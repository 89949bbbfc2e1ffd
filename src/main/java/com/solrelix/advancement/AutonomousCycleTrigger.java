/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class AutonomousCycleTrigger extends PlayerCriterionTrigger {
    public AutonomousCycleTrigger(ResourceLocation id) {
        super(id);
    }
}
