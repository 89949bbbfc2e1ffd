/*
 * Passes its id to PlayerCriterionTrigger and adds no behaviour of its own.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class SeismicAnomalyTrigger extends PlayerCriterionTrigger {
    public SeismicAnomalyTrigger(ResourceLocation id) {
        super(id);
    }
}
