/*
 * Sends point-source gravity for one entity to the client, or tells it that such gravity has
 * ended. The wire format varies. An active packet carries the center, force and push flag after
 * the id and flag, while an inactive one stops after the flag.
 */
package com.solrelix.network;

import com.solrelix.util.IGravityAffected;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

// Server -> Client: Sends 3D point-source gravity parameters to an entity.
public class SyncPointGravityPacket {
    private final int entityId;
    private final Vec3 center;
    private final double force;
    private final boolean isPush;
    /**
     * When false, the other three fields are not sent, and after decoding they hold a zero center,
     * zero force and no push.
     */
    private final boolean isActive;

    public SyncPointGravityPacket(int entityId, Vec3 center, double force, boolean isPush, boolean isActive) {
        this.entityId = entityId;
        this.center = center;
        this.force = force;
        this.isPush = isPush;
        this.isActive = isActive;
    }

    public SyncPointGravityPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.isActive = buf.readBoolean();
        // The active flag is read before the optional fields because it decides whether they
        // exist. An active packet is 38 bytes (4 id, 1 flag, 24 center, 8 force, 1 push) and an
        // inactive one is 5.
        if (this.isActive) {
            this.center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            this.force = buf.readDouble();
            this.isPush = buf.readBoolean();
        } else {
            this.center = Vec3.f_82478_;
            this.force = 0;
            this.isPush = false;
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(isActive);
        if (isActive) {
            buf.writeDouble(center.f_82479_);
            buf.writeDouble(center.f_82480_);
            buf.writeDouble(center.f_82481_);
            buf.writeDouble(force);
            buf.writeBoolean(isPush);
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // Nothing happens when the client has no level loaded or when the id no longer names
            // an entity implementing the gravity interface.
            if (Minecraft.m_91087_().f_91073_ != null) {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
                if (entity instanceof IGravityAffected affected) {
                    if (isActive) {
                        // Apply the point gravity state to the tracked object.
                        affected.solrelix$applyPointGravity(center, force, isPush);
                    } else {
                        // Point gravity ended. Clear the cached point gravity state.
                        affected.solrelix$resetPointGravity();
                        affected.solrelix$setClientItemMultiplier(1.0);

                        // Halve the motion of non-player entities.
                        if (!(entity instanceof Player)) {
                            // Each axis is scaled by 0.5, so a motion of (0.4, -0.2, 0.0) becomes
                            // (0.2, -0.1, 0.0); players keep their motion unchanged.
                            Vec3 currentMotion = entity.m_20184_();
                            entity.m_20256_(new Vec3(
                                    currentMotion.f_82479_ * 0.5,
                                    currentMotion.f_82480_ * 0.5,
                                    currentMotion.f_82481_ * 0.5
                            ));
                        }
                    }
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
