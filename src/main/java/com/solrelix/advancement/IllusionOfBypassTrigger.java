/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class IllusionOfBypassTrigger extends PlayerCriterionTrigger {
    public IllusionOfBypassTrigger(ResourceLocation id) {
        super(id);
    }
}
