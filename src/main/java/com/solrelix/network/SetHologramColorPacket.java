/*
 * Sends three colours chosen on a client to the server, which stores them on whichever block
 * entity at pos implements IHologramColored. The three ints travel after the position. The handler
 * strips each one to its low 24 bits before calling the three setters.
 */
package com.solrelix.network;

import com.solrelix.util.IHologramColored;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class SetHologramColorPacket {
    private final BlockPos pos;
    private final int colorStart;
    private final int colorMid;
    private final int colorEnd;

    public SetHologramColorPacket(BlockPos pos, int colorStart, int colorMid, int colorEnd) {
        this.pos = pos;
        this.colorStart = colorStart;
        this.colorMid = colorMid;
        this.colorEnd = colorEnd;
    }

    public static void encode(SetHologramColorPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.colorStart);
        buf.writeInt(msg.colorMid);
        buf.writeInt(msg.colorEnd);
    }

    public static SetHologramColorPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three reads fill start, mid and end in
        // that order, matching encode.
        return new SetHologramColorPacket(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(SetHologramColorPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            var player = ctx.getSender();
            if (player == null) return;
            if (!ModMessages.inReach(player, msg.pos)) return;
            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.pos);
            // Matching on the interface lets any block entity type that implements it accept this
            // packet.
            if (blockEntity instanceof IHologramColored hologramColored) {
                // The mask keeps only the low 24 bits, so 0xFF112233 becomes 0x112233 and any
                // higher bits sent are discarded.
                hologramColored.setHologramColorStart(msg.colorStart & 0xFFFFFF);
                hologramColored.setHologramColorMid(msg.colorMid & 0xFFFFFF);
                hologramColored.setHologramColorEnd(msg.colorEnd & 0xFFFFFF);
            }
        });
        ctx.setPacketHandled(true);
    }
}
