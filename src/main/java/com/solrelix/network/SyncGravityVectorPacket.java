package com.solrelix.network;

import com.solrelix.util.IGravityAffected;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

// Server -> Client: Sends calculated gravity values or scaling multipliers to items/mobs.
public class SyncGravityVectorPacket {
    private final int entityId;
    private final Vec3 vector;
    private final boolean hasGravity;

    public SyncGravityVectorPacket(int entityId, Vec3 vector, boolean hasGravity) {
        this.entityId = entityId;
        this.vector = vector;
        this.hasGravity = hasGravity;
    }

    /**
     * Wire order is id, flag, then x, y, z, which differs from the constructor's argument order.
     * toBytes must stay in step with it.
     */
    public SyncGravityVectorPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.hasGravity = buf.readBoolean();
        this.vector = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(hasGravity);
        buf.writeDouble(vector.f_82479_);
        buf.writeDouble(vector.f_82480_);
        buf.writeDouble(vector.f_82481_);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91073_ != null) {
                Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
                if (entity instanceof IGravityAffected affected) {
                    // The flag changes what the vector means. When true, it is the gravity vector.
                    // When false, only its Y is used, as the item multiplier, and X and Z are
                    // ignored.
                    if (hasGravity) {
                        affected.solrelix$applyCustomGravity(this.vector);
                        // With a custom gravity vector the item scale is reset to 1.0 (normal size).
                        affected.solrelix$setClientItemMultiplier(1.0);
                    } else {
                        // The reset runs first so that non-living entities then get the zero
                        // vector on top, while living entities are left without a custom gravity.
                        affected.solrelix$resetCustomGravity();

                        // Without gravity, the Y component carries the item multiplier.
                        affected.solrelix$setClientItemMultiplier(this.vector.f_82480_);

                        // Only non-living entities get the zero-gravity override.
                        if (!(entity instanceof LivingEntity)) {
                            // A zero-vector gravity override keeps the engine from applying downward velocity.
                            affected.solrelix$applyCustomGravity(Vec3.f_82478_);
                        }
                    }
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
