/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class OverloadTrigger extends PlayerCriterionTrigger {
    public OverloadTrigger(ResourceLocation id) {
        super(id);
    }
}
