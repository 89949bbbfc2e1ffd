/*
 * Carries a registry name and a position from a client and, on the server, sets that item as the
 * linked item of the block entity found there. encode and decode write and read the position and
 * then the name in matching order. handle queues the change, checks the sender and reach, and
 * ignores names with no registered item.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import app.blockentity.BlockEntityWithLinks;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemOverridePacket {
    private final BlockPos pos;
    private final ResourceLocation registryName;

    public ItemOverridePacket(BlockPos pos, ResourceLocation registryName) {
        this.pos = pos;
        this.registryName = registryName;
    }

    public static void encode(ItemOverridePacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.pos);
        buf.m_130085_(pkt.registryName);
    }

    public static ItemOverridePacket decode(FriendlyByteBuf buf) {
        return new ItemOverridePacket(buf.m_130135_(), buf.m_130281_());
    }

    public static void handle(ItemOverridePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Requests for positions that ModMessages.inReach rejects are dropped silently.
            if (!ModMessages.inReach(player, pkt.pos)) return;

            BlockEntity be = player.m_9236_().m_7702_(pkt.pos);
            if (be instanceof BlockEntityWithLinks sm) {
                Item itm = ForgeRegistries.ITEMS.getValue(pkt.registryName);
                // A null lookup leaves the current linked item unchanged.
                if (itm != null) { sm.setLinkedItem(itm); }
            }
        });
        context.setPacketHandled(true);
    }
}
