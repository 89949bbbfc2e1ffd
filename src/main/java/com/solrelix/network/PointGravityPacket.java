/*
 * Syncs one entity's point gravity (a center, a force and a push flag) or an inactive state that
 * clears it. Only the id and the active flag are always on the wire; center, force and push follow
 * only when active is true, so encode and the buffer constructor must branch identically. The
 * handler runs queued work against the client world, finds the entity by id, and applies or resets
 * point gravity through IGravityAffected.
 */
package com.solrelix.network;

import com.solrelix.util.IGravityAffected;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packet sent to the client to synchronize point gravity state.
 */
public class PointGravityPacket {

    private final int entityId;
    private final Vec3 center;
    private final double force;
    private final boolean push;
    private final boolean active;

    public PointGravityPacket(int entityId, Vec3 center, double force, boolean push, boolean active) {
        this.entityId = entityId;
        this.center = center;
        this.force = force;
        this.push = push;
        this.active = active;
    }

    public PointGravityPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.active  = buf.readBoolean();
        // An inactive packet is 5 bytes (int plus boolean); an active one adds 33 more: three
        // doubles for the center, one double for force and one boolean, 38 in all.
        if (active) {
            this.center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            this.force  = buf.readDouble();
            this.push   = buf.readBoolean();
        } else {
            // Placeholder values keep the final fields assigned and non-null when inactive; handle
            // does not read them in that case.
            this.center = Vec3.f_82478_;
            this.force  = 0.0;
            this.push   = false;
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(active);
        if (active) {
            buf.writeDouble(center.f_82479_);
            buf.writeDouble(center.f_82480_);
            buf.writeDouble(center.f_82481_);
            buf.writeDouble(force);
            buf.writeBoolean(push);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            var entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
            if (entity instanceof IGravityAffected gravEntity) {
                if (active) {
                    gravEntity.solrelix$applyPointGravity(center, force, push);
                } else {
                    gravEntity.solrelix$resetPointGravity();
                    // Turning point gravity off also puts the client item multiplier back to 1.0.
                    gravEntity.solrelix$setClientItemMultiplier(1.0);
                    // For entities other than players, the Vec3 from m_20184_ is halved on each
                    // axis and passed to m_20256_. For example, (0.4, -1.0, 0.2) becomes (0.2,
                    // -0.5, 0.1). Players are left unchanged.
                    if (!(entity instanceof Player)) {
                        Vec3 v = entity.m_20184_();
                        entity.m_20256_(new Vec3(v.f_82479_ * 0.5, v.f_82480_ * 0.5, v.f_82481_ * 0.5));
                    }
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
