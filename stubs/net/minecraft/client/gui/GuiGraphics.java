// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// Drawing does nothing; drawString returns the x where the text ends.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Every draw call here returns without drawing, unlike Minecraft's, and the text calls ignore
 * colour and shadow, measuring width only with the stub Font's fixed glyph width.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text.getString(), x, y, color, dropShadow);
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }

    public void m_280203_(ItemStack stack, int x, int y) {
    }

    public void m_280246_(float red, float green, float blue, float alpha) {
    }

    public void m_280588_(int minX, int minY, int maxX, int maxY) {
    }

    public void m_280618_() {
    }
}
