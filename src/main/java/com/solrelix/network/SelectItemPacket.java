/*
 * Tells the server which slot of a held configurable item to select, and provides the held-item
 * lookup that ItemConfigPacket also uses.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import mod.locator.ConfigurableItem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class SelectItemPacket {

    private final int slot;

    public SelectItemPacket(int slot) {
        this.slot = slot;
    }

    public static void encode(SelectItemPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slot);
    }

    public static SelectItemPacket decode(FriendlyByteBuf buf) {
        return new SelectItemPacket(buf.m_130242_());
    }

    public static void handle(SelectItemPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            ItemStack stack = findHeldItem(player);
            if (stack == null) return;
            // The slot number goes to selectSlot exactly as received.
            ConfigurableItem.selectSlot(stack, msg.slot);
        });
        context.setPacketHandled(true);
    }

    /**
     * Checks the main hand first and falls back to the off hand; returns null when neither stack's
     * m_41720_ result is a ConfigurableItem, so each caller must test for null.
     */
    static ItemStack findHeldItem(ServerPlayer player) {
        ItemStack main = player.m_21120_(InteractionHand.MAIN_HAND);
        if (main.m_41720_() instanceof ConfigurableItem) return main;
        ItemStack off = player.m_21120_(InteractionHand.OFF_HAND);
        if (off.m_41720_() instanceof ConfigurableItem) return off;
        return null;
    }

}
