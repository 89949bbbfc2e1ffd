/*
 * When a server player starts tracking an entity that implements IGravityAffected, sends that
 * player alone the entity's gravity state through ModMessages. A custom gravity vector is sent in
 * preference to an item multiplier, and the multiplier is sent only when it differs from 1. A
 * point-gravity packet is sent as well whenever point gravity is active. A nested class registers
 * the sprite-based provider for the RIFT_STREAM particle on the client.
 */
package com.solrelix.events;

import com.solrelix.client.particle.RiftStreamParticle;
import com.solrelix.init.ModParticles;

import com.solrelix.network.SyncGravityVectorPacket;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SyncPointGravityPacket;
import com.solrelix.util.IGravityAffected;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ModEvents {

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        Entity target = event.getTarget();
        // Entities that do not implement the interface carry no gravity state to sync.
        if (!(target instanceof IGravityAffected affected)) return;

        Player player = event.getEntity();
        // Only a ServerPlayer can be addressed through PacketDistributor.PLAYER.
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // The custom vector is sent with true. The item multiplier is sent only when no custom
        // vector exists and it lies more than 0.01 from 1.
        if (affected.solrelix$hasCustomGravity()) {
            ModMessages.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new SyncGravityVectorPacket(target.m_19879_(),
                    affected.solrelix$getCustomGravityVec(), true)
            );
        } else if (Math.abs(affected.solrelix$getClientItemMultiplier() - 1.0) > 0.01) {
            // The multiplier travels as the Y part of a vector with false as the last argument; a
            // multiplier of 1.5 becomes (0, 1.5, 0).
            ModMessages.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new SyncGravityVectorPacket(target.m_19879_(),
                    new Vec3(0, affected.solrelix$getClientItemMultiplier(), 0), false)
            );
        }

        // Sync point gravity force if active.
        if (affected.solrelix$isPointGravity()) {
            // This check is independent of the branch above, so a newly tracking player may
            // receive two packets for one entity.
            ModMessages.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                new SyncPointGravityPacket(target.m_19879_(),
                    affected.solrelix$getGravityCenter(),
                    affected.solrelix$getPointGravityForce(),
                    affected.solrelix$isPushGravity(),
                    true)
            );
        }
    }

    /**
     * Particle provider registration fires on the mod bus and only on the client, while the outer
     * class listens on the Forge bus, so it needs its own subscriber class.
     */
    @Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        @SubscribeEvent
        public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
            // The provider constructor receives the registered sprite set for this particle type.
            event.registerSpriteSet(ModParticles.RIFT_STREAM.get(), RiftStreamParticle.Provider::new);
        }
    }
}
