/*
 * Tells the client to switch an entity's custom gravity on or off. The wire order is id, applying
 * flag, then the three components of gravity, and the buffer constructor reads in that same order,
 * so changing one side means changing the other. On the client the handler finds the entity by id.
 * If it implements IGravityAffected, it either applies the vector with an item multiplier of 1.0,
 * or resets custom gravity and takes a new multiplier from the vector.
 */
package com.solrelix.network;

import com.solrelix.util.IGravityAffected;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class EntityGravityPacket {

    private final int entityId;
    private final Vec3 gravity;
    private final boolean applying;

    public EntityGravityPacket(int entityId, Vec3 gravity, boolean applying) {
        this.entityId = entityId;
        this.gravity  = gravity;
        this.applying = applying;
    }

    public EntityGravityPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        this.applying = buf.readBoolean();
        // The vector is always sent, even when applying is false, because the reset branch reuses
        // its y component.
        this.gravity  = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(applying);
        buf.writeDouble(gravity.f_82479_);
        buf.writeDouble(gravity.f_82480_);
        buf.writeDouble(gravity.f_82481_);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91073_ == null) return;
            var entity = Minecraft.m_91087_().f_91073_.m_6815_(entityId);
            if (entity instanceof IGravityAffected gravEntity) {
                if (applying) {
                    gravEntity.solrelix$applyCustomGravity(gravity);
                    gravEntity.solrelix$setClientItemMultiplier(1.0);
                } else {
                    gravEntity.solrelix$resetCustomGravity();
                    // When disabling, the y component carries the client item multiplier rather
                    // than a direction. For example, a packet built with (0, 0.5, 0) and
                    // applying=false sets the multiplier to 0.5.
                    gravEntity.solrelix$setClientItemMultiplier(gravity.f_82480_);
                    // Entities that are not LivingEntity get Vec3.f_82478_ applied as custom
                    // gravity right after the reset, so for them the reset is followed by an apply
                    // call.
                    if (!(entity instanceof LivingEntity)) {
                        gravEntity.solrelix$applyCustomGravity(Vec3.f_82478_);
                    }
                }
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
