// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d): plain replacement, only the members SolreLix calls.
// RenderSystem keeps its plain names in the game too. Drawing does nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
