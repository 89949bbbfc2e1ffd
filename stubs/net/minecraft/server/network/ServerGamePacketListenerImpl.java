// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** The server side of the integrated connection: packets go straight to the player's client. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    public final List<Packet<?>> sentPackets = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    public void m_9829_(Packet<?> packet) {
        sentPackets.add(packet);
        LocalPlayer client = f_9743_.client;
        if (client != null && packet instanceof ClientboundContainerSetSlotPacket slot) {
            AbstractContainerMenu menu = client.f_36096_;
            if (menu != null && menu.f_38840_ == slot.m_131982_()) {
                menu.m_182406_(slot.m_131983_(), slot.m_182716_(), slot.m_131984_());
            }
        }
    }
}
