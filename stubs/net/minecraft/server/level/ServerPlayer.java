// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraftforge.common.util.ITeleporter;

/**
 * The server's player. It keeps what the game would show it: {@link #messages} (chat, system and action-bar
 * messages) and {@link #grantedCriteria} ("advancement id#criterion").
 */
public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    public final List<Component> messages = new ArrayList<>();
    public final Set<String> grantedCriteria = new LinkedHashSet<>();
    /** The client's player for this one, once a {@link LocalPlayer} is made for it. */
    public LocalPlayer client;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private AbstractContainerMenu syncedMenu;

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        messages.add(message);
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    /**
     * Makes the menu send its data slots to the client's menu of the same id, each value as a short (as the game's
     * ClientboundContainerSetDataPacket writes it).
     */
    public void m_143399_(AbstractContainerMenu menu) {
        menu.m_150416_(new ContainerSynchronizer() {
            @Override
            public void m_142145_(AbstractContainerMenu changed, int id, int value) {
                if (client != null && client.f_36096_ != null && client.f_36096_.f_38840_ == changed.f_38840_) {
                    client.f_36096_.m_7511_(id, (short) value);
                }
            }
        });
    }

    /** Each tick the open menu sends its changed data slots to the client (hooked up the first time). */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Unlike the game's tick, a menu that fails m_6875_ is never closed here or swapped for
        // the inventory menu.
        if (f_36096_ == null) return;
        if (f_36096_ != syncedMenu) {
            syncedMenu = f_36096_;
            m_143399_(f_36096_);
        }
        f_36096_.m_38946_();
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        m_8127_();
        if (level != m_9236_()) {
            m_284548_().m_143261_(this, Entity.RemovalReason.CHANGED_DIMENSION);
            m_284535_(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    @Override
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        PortalInfo info = teleporter.getPortalInfo(this, destination,
                dest -> new PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) return null;
        ServerLevel current = m_284548_();
        return teleporter.placeEntity(this, current, destination, m_146908_(), reposition -> {
            m_8999_(destination, info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_,
                    info.f_77678_, info.f_77679_);
            m_20256_(info.f_77677_);
            return this;
        });
    }
}
