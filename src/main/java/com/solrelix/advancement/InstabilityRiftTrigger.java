/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class InstabilityRiftTrigger extends PlayerCriterionTrigger {
    public InstabilityRiftTrigger(ResourceLocation id) {
        super(id);
    }
}
