/*
 * Applies a player's request to set one override value on the item held in slot 1 of a linked
 * block entity, on the server. encode and decode write and read the position, the override type
 * and the value in one fixed order. handle queues the change, then checks the sender, reach, that
 * slot 1 holds something and that the value is finite. It then dispatches on the override type;
 * block overrides apply only when the held item is a BlockItem.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import app.blockentity.BlockEntityWithLinks;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class PlayerGravityState {
    /**
     * All fields are final, so a message never changes once built or decoded.
     */
    private final OverrideType overrideType;
    private final float value;
    private final BlockPos pos;
    public PlayerGravityState(BlockPos pos, OverrideType overrideType, float value) {
        this.pos = pos;
        this.overrideType = overrideType;
        this.value = value;
    }

    public static void encode(PlayerGravityState state, FriendlyByteBuf buf) {
        // Writes position, then type, then value; decode reads them back in this same order, so a
        // change to one method must be matched in the other.
        buf.m_130064_(state.pos);
        buf.m_130068_(state.overrideType);
        buf.writeFloat(state.value);
    }

    public static PlayerGravityState decode(FriendlyByteBuf buf) {
        return new PlayerGravityState(buf.m_130135_(),
                buf.m_130066_(OverrideType.class),
                buf.readFloat()
        );
    }

    public static void handle(PlayerGravityState state, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();

        // The checks and changes run inside enqueueWork, not directly on the thread that received
        // the packet.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A null sender means no server player sent this, so nothing changes.
            if (sender == null) return;
            if (!ModMessages.inReach(sender, state.pos)) return;

            var world = sender.m_9236_();

            BlockEntity be = world.m_7702_(state.pos);
            if (be instanceof BlockEntityWithLinks entity) {
                // Slot 1 of the entity's inventory holds the item whose override is being edited.
                ItemStack stack = entity.getInventory().getStackInSlot(1);

                if (stack.m_41619_()) return;
                // NaN or infinite values are dropped before any setter sees them; any finite value
                // passes, however large or negative.
                if (Float.isNaN(state.value) || Float.isInfinite(state.value)) return;

                Item item = stack.m_41720_();

                // Applies the override to the item in slot 1, or to its block for block overrides
                switch (state.overrideType) {
                    case BLOCK_HARDNESS -> {
                        if (item instanceof BlockItem)
                            entity.setBlockHardness(((BlockItem)item).m_40614_(), state.value);
                    }
                    case BLOCK_RESISTANCE -> {
                        if (item instanceof BlockItem)
                            entity.setBlockResistance(((BlockItem)item).m_40614_(), state.value);
                    }
                    // Integer overrides cast the float, which truncates toward zero: 7.9 becomes 7
                    // and -2.5 becomes -2.
                    case BLOCK_LIGHT_LEVEL -> {
                        if (item instanceof BlockItem)
                            entity.setBlockLightLevel(((BlockItem)item).m_40614_(), (int)state.value);
                    }
                    case ITEM_ATTACK_SPEED -> entity.setItemAttackSpeed(item, state.value);
                    case ITEM_COOLDOWN -> entity.setItemCooldown(item, state.value);
                    case ITEM_USE_DURATION -> entity.setItemUseDuration(item, state.value);
                    case ITEM_MINING_SPEED -> entity.setItemMiningSpeed(item, state.value);
                    case ITEM_DURABILITY -> entity.setItemDurability(item, state.value);
                    case ITEM_SATURATION -> entity.setItemSaturation(item, state.value);
                    case ITEM_NUTRITION -> entity.setItemNutrition(item, state.value);
                    case BLOCK_FLAMMABILITY -> {
                        if (item instanceof BlockItem)
                            entity.setBlockFlammability(((BlockItem)item).m_40614_(), (int)state.value);
                    }
                    case BLOCK_FIRE_SPREAD -> {
                        if (item instanceof BlockItem)
                            entity.setBlockFireSpread(((BlockItem)item).m_40614_(), (int)state.value);
                    }
                    case ITEM_ENCHANTABILITY -> entity.setItemEnchantability(item, state.value);
                    // Attack damage is widened from float to double for its setter.
                    case ITEM_ATTACK_DAMAGE -> entity.setItemAttackDamage(item, (double)state.value);
                    case BLOCK_FRICTION -> {
                        if (item instanceof BlockItem)
                            entity.setBlockFriction(((BlockItem)item).m_40614_(), state.value);
                    }
                    // Any override type without a case here is ignored.
                    default -> {}
                }
            }
        });
        // The packet is marked handled even when the queued checks later reject the request.
        context.setPacketHandled(true);
    }



}
