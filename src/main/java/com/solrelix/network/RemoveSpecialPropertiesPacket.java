/*
 * Handles a client-to-server request that clears the special properties a
 * PropertyCorrectorBlockEntity holds for one item, identified by registry id. The two fields go
 * out as position then id and are read back in the same order. On the server thread, handle checks
 * the sender, the reach and the block entity type before it resolves the id.
 */
package com.solrelix.network;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RemoveSpecialPropertiesPacket {
    private final BlockPos correctorPos;
    private final ResourceLocation targetId;

    public RemoveSpecialPropertiesPacket(BlockPos correctorPos, ResourceLocation targetId) {
        this.correctorPos = correctorPos;
        this.targetId = targetId;
    }

    public static void encode(RemoveSpecialPropertiesPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.correctorPos);
        buf.m_130085_(msg.targetId);
    }

    public static RemoveSpecialPropertiesPacket decode(FriendlyByteBuf buf) {
        return new RemoveSpecialPropertiesPacket(buf.m_130135_(), buf.m_130281_());
    }

    public static void handle(RemoveSpecialPropertiesPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            var player = ctx.getSender();
            if (player == null) return;
            // Distance is checked before the block entity lookup, so an out-of-reach position
            // never reaches the world.
            if (!ModMessages.inReach(player, msg.correctorPos)) return;
            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.correctorPos);
            // If the block entity is missing or of another type, the packet is dropped.
            if (!(blockEntity instanceof PropertyCorrectorBlockEntity corrector)) return;
            var item = ForgeRegistries.ITEMS.getValue(msg.targetId);
            // An unknown id is ignored rather than treated as an error.
            if (item != null) {
                corrector.removeSpecialProperties(item);
            }
        });
        // Marked handled immediately; the queued work still runs afterwards.
        ctx.setPacketHandled(true);
    }
}
