/*
 * Sets up one Forge SimpleChannel named solrelix:messages and registers twelve message classes on
 * it, each with a decoder, an encoder and a handler run on the main thread. Four of them (the
 * three sync packets and SetWormholeWarpPacket) travel from server to client, and the other eight
 * travel from client to server. register must run before any send helper, because every helper
 * goes through INSTANCE, which stays null until then. The helpers differ only in the
 * PacketDistributor target they pick. inReach is the distance guard that the server-bound handlers
 * below check before they touch a block entity.
 */
package com.solrelix.network;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModMessages {
    /**
     * Assigned by register. Calling any send helper earlier would dereference null.
     */
    public static SimpleChannel INSTANCE;
    /**
     * Holds the next discriminator. It is never reset, so the ids depend on register running
     * exactly once.
     */
    private static int packetId = 0;
    /**
     * Post-increment hands out 0, 1, 2 and so on in call order, so the order of the messageBuilder
     * calls below is part of the wire format. SyncGravityVectorPacket gets 0 and
     * SetWormholeWarpPacket gets 11, and both sides must register the same list in the same order.
     */
    private static int id() {return packetId++;}

    public static void register() {
        // Both acceptance predicates return true for any string, so this channel never refuses a
        // connection on its version check, and the "1.0" protocol string is never actually
        // compared.
        final var channel =
                NetworkRegistry.ChannelBuilder.named(new ResourceLocation("solrelix", "messages"))
                .networkProtocolVersion(() -> "1.0")
                .clientAcceptedVersions(s -> true)
                .serverAcceptedVersions(s -> true)
                .simpleChannel();
        
        INSTANCE = channel;

        // PLAY_TO_CLIENT marks this packet as sent by the server. Its decoder is a constructor
        // reference taking the buffer, while the client-to-server classes further down use static
        // decode/encode pairs.
        channel.messageBuilder(SyncGravityVectorPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncGravityVectorPacket::new)
                .encoder(SyncGravityVectorPacket::toBytes)
                .consumerMainThread(SyncGravityVectorPacket::handle)
                .add();

        channel.messageBuilder(SyncPointGravityPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncPointGravityPacket::new)
                .encoder(SyncPointGravityPacket::toBytes)
                .consumerMainThread(SyncPointGravityPacket::handle)
                .add();

        channel.messageBuilder(SyncBlockEntityGravityPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SyncBlockEntityGravityPacket::new)
                .encoder(SyncBlockEntityGravityPacket::toBytes)
                .consumerMainThread(SyncBlockEntityGravityPacket::handle)
                .add();

        // From here on the messages come from clients. consumerMainThread hands them to handle,
        // where each handler looks up the sender and the block entity at the sent position.
        channel.messageBuilder(RemoveMatrixPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RemoveMatrixPacket::decode)
                .encoder(RemoveMatrixPacket::encode)
                .consumerMainThread(RemoveMatrixPacket::handle)
                .add();

        channel.messageBuilder(SetPropertyOverridePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SetPropertyOverridePacket::decode)
                .encoder(SetPropertyOverridePacket::encode)
                .consumerMainThread(SetPropertyOverridePacket::handle)
                .add();

        channel.messageBuilder(RemovePropertyOverridePacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RemovePropertyOverridePacket::decode)
                .encoder(RemovePropertyOverridePacket::encode)
                .consumerMainThread(RemovePropertyOverridePacket::handle)
                .add();

        channel.messageBuilder(SetSpecialPropertiesPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SetSpecialPropertiesPacket::decode)
                .encoder(SetSpecialPropertiesPacket::encode)
                .consumerMainThread(SetSpecialPropertiesPacket::handle)
                .add();

        channel.messageBuilder(RemoveSpecialPropertiesPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(RemoveSpecialPropertiesPacket::decode)
                .encoder(RemoveSpecialPropertiesPacket::encode)
                .consumerMainThread(RemoveSpecialPropertiesPacket::handle)
                .add();

        channel.messageBuilder(SetSeismicConfigPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SetSeismicConfigPacket::decode)
                .encoder(SetSeismicConfigPacket::encode)
                .consumerMainThread(SetSeismicConfigPacket::handle)
                .add();

        channel.messageBuilder(SetHologramColorPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SetHologramColorPacket::decode)
                .encoder(SetHologramColorPacket::encode)
                .consumerMainThread(SetHologramColorPacket::handle)
                .add();

        channel.messageBuilder(SetWormholePointPacket.class, id(), NetworkDirection.PLAY_TO_SERVER)
                .decoder(SetWormholePointPacket::decode)
                .encoder(SetWormholePointPacket::encode)
                .consumerMainThread(SetWormholePointPacket::handle)
                .add();

        channel.messageBuilder(SetWormholeWarpPacket.class, id(), NetworkDirection.PLAY_TO_CLIENT)
                .decoder(SetWormholeWarpPacket::decode)
                .encoder(SetWormholeWarpPacket::encode)
                .consumerMainThread(SetWormholeWarpPacket::handle)
                .add();
    }

    /**
     * Reaches every player tracking the entity, plus the entity itself when it is a player.
     */
    public static <MSG> void sendToClientsTrackingEntityAndSelf(Entity entity, MSG msg) {
        INSTANCE.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    public static <MSG> void sendToServer(MSG packet) {
        INSTANCE.sendToServer(packet);
    }

    /**
     * Targets a single player's connection.
     */
    public static <MSG> void sendToPlayer(ServerPlayer player, MSG packet) {
        INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    /** Whether a machine's screen packet may act at pos: the sender stands within the 8 blocks its menu allows. */
    static boolean inReach(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }
}
