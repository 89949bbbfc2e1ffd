/*
 * Passes its id to PlayerCriterionTrigger and adds no behaviour of its own.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class SuspendedTransitTrigger extends PlayerCriterionTrigger {
    public SuspendedTransitTrigger(ResourceLocation id) {
        super(id);
    }
}
