/*
 * Passes its id to PlayerCriterionTrigger and adds no behaviour of its own.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class RedstoneIntegrationTrigger extends PlayerCriterionTrigger {
    public RedstoneIntegrationTrigger(ResourceLocation id) {
        super(id);
    }
}
