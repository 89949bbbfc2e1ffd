/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class ExclusionZoneTrigger extends PlayerCriterionTrigger {
    public ExclusionZoneTrigger(ResourceLocation id) {
        super(id);
    }
}
