// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// A render type only names the texture it draws with (null when it has none).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final ResourceLocation texture;

    private RenderType(ResourceLocation texture) {
        this.texture = texture;
    }

    /**
     * A new object on each call; the real class caches one per texture.
     */
    public static RenderType m_110452_(ResourceLocation texture) {
        return new RenderType(texture);
    }

    public static RenderType m_110470_(ResourceLocation texture) {
        return new RenderType(texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType(texture);
    }

    public static RenderType m_110502_() {
        return new RenderType(null);
    }
}
