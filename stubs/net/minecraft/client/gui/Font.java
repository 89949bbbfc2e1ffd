// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// Every glyph is 6 pixels wide.
package net.minecraft.client.gui;

public class Font {
    public static final int GLYPH_WIDTH = 6;

    public int m_92895_(String text) {
        return text.length() * GLYPH_WIDTH;
    }
}
