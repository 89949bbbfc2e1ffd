// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** An advancement: its id and its criteria (all of them needed for it to be done). */
public class Advancement {
    private final ResourceLocation id;
    private final Map<String, Criterion> criteria;

    public Advancement(ResourceLocation id, Map<String, Criterion> criteria) {
        this.id = id;
        this.criteria = criteria;
    }

    public ResourceLocation m_138327_() {
        return id;
    }

    public Map<String, Criterion> m_138325_() {
        return criteria;
    }

    @Override
    public String toString() {
        return "SimpleAdvancement{id=" + id + "}";
    }

    public static class Builder {
        private final Map<String, Criterion> criteria = new LinkedHashMap<>();

        public static Builder m_138353_() {
            return new Builder();
        }

        public Builder m_138386_(String name, CriterionTriggerInstance trigger) {
            if (criteria.putIfAbsent(name, new Criterion(trigger)) != null) {
                throw new IllegalArgumentException("Duplicate criterion " + name);
            }
            return this;
        }

        public Advancement m_138403_(ResourceLocation id) {
            return new Advancement(id, new LinkedHashMap<>(criteria));
        }
    }
}
