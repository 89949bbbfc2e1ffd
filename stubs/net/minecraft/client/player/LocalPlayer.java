// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The client's player for a server player. The server is authoritative: each tick the client player takes the
 * server player's place, motion and health, after handing over any motion the client itself gave it since.
 */
public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;
    private final ServerPlayer serverPlayer;
    private Vec3 mirroredMotion;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_7755_().getString());
        this.serverPlayer = serverPlayer;
        this.f_108617_ = new ClientPacketListener(serverPlayer);
        serverPlayer.client = this;
        mirror();
    }

    @Override
    public void m_8119_() {
        m_6075_();
        if (m_20184_() != mirroredMotion) serverPlayer.m_20256_(m_20184_());
        mirror();
    }

    private void mirror() {
        m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                serverPlayer.m_146908_(), serverPlayer.m_146909_());
        f_19861_ = serverPlayer.m_20096_();
        f_19789_ = serverPlayer.f_19789_;
        m_21153_(serverPlayer.m_21223_());
        m_20256_(serverPlayer.m_20184_());
        mirroredMotion = m_20184_();
    }
}
