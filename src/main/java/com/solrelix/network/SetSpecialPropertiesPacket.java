/*
 * Receives a client's raw property string for a Property Corrector and handles it on the server
 * thread. It checks that the sender is within reach, that the block at the position is still a
 * corrector, and that the corrector has an item in inventory slot 1. It then stores the parsed
 * properties against that item. Encoding and decoding handle the position first and then the
 * string, in the same order.
 */
package com.solrelix.network;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.special.SpecialPropertyRegistry;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: sets the special properties, parsed from a raw string, for
 * the item currently occupying slot 1 of the targeted Property Corrector.
 */
public class SetSpecialPropertiesPacket {
    private final BlockPos correctorPos;
    private final String raw;

    public SetSpecialPropertiesPacket(BlockPos correctorPos, String raw) {
        this.correctorPos = correctorPos;
        this.raw = raw;
    }

    public static void encode(SetSpecialPropertiesPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.correctorPos);
        // The string is limited to 512 on both write and read, so the two limits must stay equal.
        buf.m_130072_(msg.raw, 512);
    }

    public static SetSpecialPropertiesPacket decode(FriendlyByteBuf buf) {
        return new SetSpecialPropertiesPacket(buf.m_130135_(), buf.m_130136_(512));
    }

    public static void handle(SetSpecialPropertiesPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!ModMessages.inReach(player, msg.correctorPos)) return;
            BlockEntity be = player.m_9236_().m_7702_(msg.correctorPos);
            if (!(be instanceof PropertyCorrectorBlockEntity corrector)) return;
            ItemStack target = corrector.getInventory().getStackInSlot(1);
            if (target.m_41619_()) return;
            // Only the item type of the slot-1 stack is passed, not the stack itself.
            corrector.setSpecialProperties(target.m_41720_(), SpecialPropertyRegistry.parse(msg.raw));
        });
        ctx.setPacketHandled(true);
    }
}
