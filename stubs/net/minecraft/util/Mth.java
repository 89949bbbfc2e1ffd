// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
