/*
 * Base trigger for the mod's criteria: advancement JSON becomes an instance tagged with this
 * trigger's id, and trigger() grants matching criteria to a player.
 */
package com.solrelix.advancement;

import com.google.gson.JsonObject;

import net.minecraft.advancements.critereon.AbstractCriterionTriggerInstance;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** A criterion with no conditions: firing it grants it to the player. Each of the mod's criteria is one. */
public class PlayerCriterionTrigger extends SimpleCriterionTrigger<PlayerCriterionTrigger.TriggerInstance> {
    /**
     * The id advancements refer to. SimpleCriterionTrigger compares it with each criterion's
     * instance id to find the criteria it fires.
     */
    private final ResourceLocation id;

    public PlayerCriterionTrigger(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public ResourceLocation m_7295_() {
        return id;
    }

    /**
     * Reads nothing from the JSON. The instance keeps only this trigger's id and the player
     * predicate it is given.
     */
    @Override
    protected TriggerInstance m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context) {
        return new TriggerInstance(id, player);
    }

    /**
     * The always-true test adds no condition beyond what SimpleCriterionTrigger itself checks.
     */
    public void trigger(ServerPlayer player) {
        this.m_66234_(player, instance -> true);
    }

    public static class TriggerInstance extends AbstractCriterionTriggerInstance {
        public TriggerInstance(ResourceLocation id, ContextAwarePredicate player) {
            super(id, player);
        }
    }
}
