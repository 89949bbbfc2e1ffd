// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.advancements.critereon;

import java.util.Map;
import java.util.function.Predicate;

import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/**
 * A trigger whose criteria only test the player and the trigger's own values. Firing it grants, to the player,
 * every criterion of the server's advancements that listens to this trigger and passes the test.
 */
public abstract class SimpleCriterionTrigger<T extends AbstractCriterionTriggerInstance> implements CriterionTrigger<T> {
    protected abstract T m_7214_(JsonObject json, ContextAwarePredicate player, DeserializationContext context);

    @Override
    public final T m_5868_(JsonObject json, DeserializationContext context) {
        return m_7214_(json, ContextAwarePredicate.f_285567_, context);
    }

    @SuppressWarnings("unchecked")
    protected void m_66234_(ServerPlayer player, Predicate<T> test) {
        if (player.m_20194_() == null) return;
        for (Advancement advancement : player.m_20194_().m_129889_().m_136028_()) {
            for (Map.Entry<String, net.minecraft.advancements.Criterion> entry : advancement.m_138325_().entrySet()) {
                CriterionTriggerInstance instance = entry.getValue().m_11416_();
                if (instance != null && m_7295_().equals(instance.m_7294_()) && test.test((T) instance)) {
                    player.m_8960_().m_135988_(advancement, entry.getKey());
                }
            }
        }
    }
}
