// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// One client: the level and player the host places here, the open screen, the window, the font and the sounds.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
        if (screen != null) {
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        }
    }

    // One client tick: Forge's ClientTickEvent START, the open screen, the player (inside PlayerTickEvent START/END),
    // the client level's block entity tickers, the playing sounds, ClientTickEvent END.
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, f_91074_));
            f_91074_.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, f_91074_));
        }
        if (f_91073_ != null) {
            f_91073_.tickBlockEntities();
        }
        soundManager.m_120389_(false);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }
}
