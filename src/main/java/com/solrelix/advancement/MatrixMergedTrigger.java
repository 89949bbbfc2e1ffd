/*
 * Named advancement criterion with no conditions, fired through PlayerCriterionTrigger.trigger.
 */
package com.solrelix.advancement;

import net.minecraft.resources.ResourceLocation;

public class MatrixMergedTrigger extends PlayerCriterionTrigger {
    public MatrixMergedTrigger(ResourceLocation id) {
        super(id);
    }
}
