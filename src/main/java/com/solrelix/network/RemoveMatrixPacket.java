/*
 * Carries a block position and an item id from a client, so the server can call removeMatrix on
 * the CraftingConfiguratorBlockEntity at that position. encode and decode handle the two fields in
 * the same order. handle queues the lookup and the removal onto the server thread.
 */
package com.solrelix.network;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RemoveMatrixPacket {
    private final BlockPos pos;
    private final ResourceLocation itemId;

    public RemoveMatrixPacket(BlockPos pos, ResourceLocation itemId) {
        this.pos = pos;
        this.itemId = itemId;
    }

    public static void encode(RemoveMatrixPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130085_(msg.itemId);
    }

    public static RemoveMatrixPacket decode(FriendlyByteBuf buf) {
        // Reads the position, then the id, mirroring encode. Swapping the order on either side
        // would misread the stream.
        return new RemoveMatrixPacket(buf.m_130135_(), buf.m_130281_());
    }

    public static void handle(RemoveMatrixPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            var player = ctx.getSender();
            // With no sending player, nothing in the world can be attributed to this packet, so it
            // is dropped.
            if (player == null) return;
            if (!ModMessages.inReach(player, msg.pos)) return;
            var blockEntity = player.m_9236_().m_7702_(msg.pos);
            // Any other block entity at pos, or none at all, ends the work silently.
            if (blockEntity instanceof CraftingConfiguratorBlockEntity configurator) {
                var item = ForgeRegistries.ITEMS.getValue(msg.itemId);
                // An id with no registered item leaves the configurator unchanged.
                if (item != null) {
                    configurator.removeMatrix(item);
                }
            }
        });
        // Marked handled right away, before the queued work runs.
        ctx.setPacketHandled(true);
    }
}
