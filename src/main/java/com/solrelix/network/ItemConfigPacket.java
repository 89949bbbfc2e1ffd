/*
 * Sends one slot's settings for a held configurable item from client to server: a mode index, a
 * colour, and an area given as a position plus three sizes. All nine ints travel in constructor
 * order. handle checks the slot range, the sender, the held item and the mode index before it
 * writes mode, colour and area into the item stack.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import mod.locator.ConfigurableItem;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class ItemConfigPacket {

    private final int slot;
    private final int mode;
    private final int color;
    private final int x;
    private final int y;
    private final int z;

    private final int width;
    private final int length;

    private final int depth;


    public ItemConfigPacket(int slot, int mode, int color, int x, int y, int z, int width, int length, int depth) {
        this.slot = slot;
        this.mode = mode;
        this.color = color;
        this.x = x;
        this.y = y;
        this.z = z;
        this.width = width;
        this.length = length;
        this.depth = depth;
    }

    /**
     * This order must match the argument order in decode, since the values carry no tags.
     */
    public static void encode(ItemConfigPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.slot);
        buf.m_130130_(msg.mode);
        buf.m_130130_(msg.color);
        buf.m_130130_(msg.x);
        buf.m_130130_(msg.y);
        buf.m_130130_(msg.z);
        buf.m_130130_(msg.width);
        buf.m_130130_(msg.length);
        buf.m_130130_(msg.depth);
    }

    public static ItemConfigPacket decode(FriendlyByteBuf buf) {
        return new ItemConfigPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ItemConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // Only slots 0 to 4 are accepted; this check needs no player, so it runs first.
            if (msg.slot < 0 || msg.slot >= 5) return;
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Reuses SelectItemPacket's lookup, so the main hand wins when both hands hold a
            // configurable item.
            ItemStack stack = SelectItemPacket.findHeldItem(player);
            if (stack == null) return;
            ConfigurableItem.ModeOption[] modes = ConfigurableItem.ModeOption.values();
            // The mode travels as an index into ModeOption.values(), so reordering that enum
            // changes what each index means; out-of-range indices drop the packet.
            if (msg.mode < 0 || msg.mode >= modes.length) return;

            // The three setters run only after every check has passed, so a rejected packet leaves
            // the stack untouched.
            ConfigurableItem.setMode(stack, msg.slot, modes[msg.mode]);
            ConfigurableItem.setColor(stack, msg.slot, msg.color);
            ConfigurableItem.setArea(stack, msg.slot, msg.x, msg.y, msg.z, msg.width, msg.length, msg.depth);
        });
        context.setPacketHandled(true);
    }

}
