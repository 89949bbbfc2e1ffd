// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.Set;

/** A player's progress on one advancement: the criteria granted so far. */
public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> granted = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    /**
     * Needs every criterion; the game honours OR requirements.
     */
    public boolean m_8193_() {
        return !advancement.m_138325_().isEmpty() && granted.containsAll(advancement.m_138325_().keySet());
    }

    public boolean m_8196_(String criterion) {
        return advancement.m_138325_().containsKey(criterion) && granted.add(criterion);
    }
}
