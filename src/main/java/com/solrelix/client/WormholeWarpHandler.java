/*
 * Turns a shared warp intensity into client visual effects: it advances WormholeWarpClientState
 * once per client tick, then widens the field of view and tints the whole screen whenever the
 * intensity is above zero.
 */
package com.solrelix.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "solrelix",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public class WormholeWarpHandler {

    private static final float warpScale = 1.6f;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in START and END phases, so filtering to END advances the state
        // exactly once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        WormholeWarpClientState.clientTick();
    }

    // Apply FOV effect
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float currentVal = WormholeWarpClientState.getIntensity();
        if (currentVal <= 0.0f) return;

        // FOV widens as the warp grows
        float zoom = 1.0f + (currentVal * 0.6f);
        // With intensity 0.5 the zoom is 1.3, so a 70 degree FOV becomes 91.
        event.setFOV(event.getFOV() * zoom);
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        float currentVal = WormholeWarpClientState.getIntensity();
        if (currentVal <= 0.0f) return;

        Minecraft mc = Minecraft.m_91087_();
        net.minecraft.client.gui.GuiGraphics gui = event.getGuiGraphics();
        Window window = mc.m_91268_();
        int w = window.m_85445_();
        int h = window.m_85446_();

        // Intensity sets the overlay alpha in the top byte: at 0.5, alpha is 70 and color becomes
        // 0x46200040.
        int alpha = (int) (currentVal * 140.0f);
        int color = (alpha << 24) | 0x200040;

        gui.m_280509_(0, 0, w, h, color);
    }
}
