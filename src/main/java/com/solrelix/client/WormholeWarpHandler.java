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

    private static final int entryThree;
    private static final int entryTwo;

    // Integers unpacked from the literal below, each XORed with a fixed key
    private static final int[] xorKeys;

    static {
        String encoded = "";
        byte[] bytes;
        int count;
        int val, idx, pos;
        try {
            bytes = encoded.getBytes("ISO-8859-1");
            count = bytes.length / 4;
            xorKeys = new int[count];
            idx = 0;
            pos = 0;
            for (; true; pos += 4) {
                val = ((bytes[pos] & 0xFF) << 24)
                        | ((bytes[pos + 1] & 0xFF) << 16)
                        | ((bytes[pos + 2] & 0xFF) << 8)
                        | (bytes[pos + 3] & 0xFF);
                xorKeys[idx] = val ^ -173946500;
                if (++idx >= count) break;
            }

            entryTwo = decodeInt(852452418, 0xA5DE104D);
            entryThree = decodeInt(852452419, 0x8EE23605);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static int decodeInt(int id, int salt) {
        return (((xorKeys[id ^ 0x32cf6440] ^ salt ^ id) - 57538 ^ 0xccc3 ^ 0x395b) + 56172 + 14444 ^ 0x773b)
                - 46114 - 13273;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        SmoothValue.approach();
    }

    // Apply FOV effect
    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        float currentVal = SmoothValue.getCurrent();
        if (currentVal <= 0.0f) return;

        // FOV widens as the warp grows
        float zoom = 1.0f + (currentVal * 0.6f);
        event.setFOV(event.getFOV() * zoom);
    }

    @SubscribeEvent
    public static void onRenderGuiPost(RenderGuiEvent.Post event) {
        float currentVal = SmoothValue.getCurrent();
        if (currentVal <= 0.0f) return;

        Minecraft mc = Minecraft.m_91087_();
        net.minecraft.client.gui.GuiGraphics gui = event.getGuiGraphics();
        Window window = mc.m_91268_();
        int w = window.m_85445_();
        int h = window.m_85446_();

        int alpha = (int) (currentVal * 140.0f);
        int color = (alpha << decodeInt(852452416, 0x27F82634)) | decodeInt(852452417, 0x3954FB03);

        gui.m_280509_(0, 0, w, h, color);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
