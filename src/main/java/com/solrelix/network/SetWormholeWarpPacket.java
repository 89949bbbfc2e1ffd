/*
 * Carries a target warp intensity and a ramp length from server to client, and passes both to the
 * client warp state on the main thread.
 */
package com.solrelix.network;

import com.solrelix.client.WormholeWarpClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: sets the wormhole-warp intensity target and the ramp
 * length for {@link WormholeWarpClientState}.
 */
public class SetWormholeWarpPacket {
    private final float targetIntensity;
    private final int rampTicks;

    public SetWormholeWarpPacket(float targetIntensity, int rampTicks) {
        this.targetIntensity = targetIntensity;
        this.rampTicks = rampTicks;
    }

    public static void encode(SetWormholeWarpPacket msg, FriendlyByteBuf buf) {
        buf.writeFloat(msg.targetIntensity);
        // The ramp length is written as a variable-length int, so decode must read the float first
        // and then a variable-length int, in this same order.
        buf.m_130130_(msg.rampTicks);
    }

    public static SetWormholeWarpPacket decode(FriendlyByteBuf buf) {
        return new SetWormholeWarpPacket(buf.readFloat(), buf.m_130242_());
    }

    public static void handle(SetWormholeWarpPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> WormholeWarpClientState.setTarget(msg.targetIntensity, msg.rampTicks));
        ctx.setPacketHandled(true);
    }
}
