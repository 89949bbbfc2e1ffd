// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// The integrated connection: a packet sent from the client is handled at once for the server player.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void m_104955_(Packet<?> packet) {
        if (packet instanceof ServerboundContainerButtonClickPacket click) {
            AbstractContainerMenu menu = serverPlayer.f_36096_;
            if (menu != null && menu.f_38840_ == click.m_133938_()) {
                menu.m_6366_(serverPlayer, click.m_133939_());
            }
        }
    }
}
