/*
 * Carries a zoom factor and a step count; handling passes both to SmoothValue.setTarget as a
 * queued task, and the float is written before the step count, the order decode reads them back.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import com.solrelix.client.SmoothValue;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ZoomPacket {
    private final float factor;
    private final int steps;
    public ZoomPacket(float factor, int steps) { this.factor = factor; this.steps = steps; }
    public static void encode(ZoomPacket p, FriendlyByteBuf buf) { buf.writeFloat(p.factor); buf.m_130130_(p.steps); }
    public static ZoomPacket decode(FriendlyByteBuf buf) { return new ZoomPacket(buf.readFloat(), buf.m_130242_()); }
    public static void handle(ZoomPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> SmoothValue.setTarget(p.factor, p.steps));
        c.setPacketHandled(true);
    }
}
