// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.critereon.DeserializationContext;
import net.minecraft.resources.ResourceLocation;

/**
 * The server's advancements, read from the data packs (data/&lt;ns&gt;/advancements/*.json). An advancement whose
 * criterion names a trigger not registered yet is left out until that trigger is registered.
 */
public class ServerAdvancementManager {
    private Map<ResourceLocation, JsonObject> files;
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    private Map<ResourceLocation, Advancement> advancements() {
        if (files == null) files = DataResources.list("advancements");
        files.forEach((id, json) -> {
            if (!advancements.containsKey(id)) {
                Advancement advancement = load(id, json);
                if (advancement != null) advancements.put(id, advancement);
            }
        });
        return advancements;
    }

    /**
     * Reads only each criterion's trigger and conditions; the game also reads parent, display,
     * rewards and requirements, which are ignored here.
     */
    private static Advancement load(ResourceLocation id, JsonObject json) {
        Advancement.Builder builder = Advancement.Builder.m_138353_();
        JsonObject criteria = json.getAsJsonObject("criteria");
        if (criteria == null) return null;
        for (String name : criteria.keySet()) {
            JsonObject criterion = criteria.getAsJsonObject(name);
            CriterionTrigger<?> trigger = CriteriaTriggers.m_10597_(new ResourceLocation(criterion.get("trigger").getAsString()));
            // An unknown trigger skips the advancement without any error here, where the game
            // reports one.
            if (trigger == null) return null;
            JsonObject conditions = criterion.has("conditions") ? criterion.getAsJsonObject("conditions") : new JsonObject();
            builder.m_138386_(name, trigger.m_5868_(conditions, new DeserializationContext(id)));
        }
        return builder.m_138403_(id);
    }

    public Advancement m_136041_(ResourceLocation id) {
        return advancements().get(id);
    }

    public Collection<Advancement> m_136028_() {
        return advancements().values();
    }
}
