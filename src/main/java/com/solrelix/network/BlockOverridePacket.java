/*
 * Carries a player's request to change one override on a linked block entity: a target position, a
 * registry name, and which override to set. encode and decode form a pair that writes and reads
 * the position, name and enum type in the same order, so changing one means changing the other.
 * handle defers its work to the main game thread and checks the sender and reach. It then looks
 * the name up in both the block and item registries and passes the result to the one setter the
 * type selects.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import app.blockentity.BlockEntityWithLinks;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockOverridePacket {
    private final BlockPos pos;
    private final ResourceLocation registryName;
    private final OverrideType type;

    public BlockOverridePacket(BlockPos pos, ResourceLocation registryName, OverrideType type) {
        this.pos = pos;
        this.registryName = registryName;
        this.type = type;
    }

    public static void encode(BlockOverridePacket pkt, FriendlyByteBuf buf) {
        buf.m_130064_(pkt.pos);
        buf.m_130085_(pkt.registryName);
        buf.m_130068_(pkt.type);
    }

    public static BlockOverridePacket decode(FriendlyByteBuf buf) {
        // Arguments are read in the order encode wrote them, and any mismatch would misread every
        // later field.
        return new BlockOverridePacket(buf.m_130135_(), buf.m_130281_(), buf.m_130066_(OverrideType.class));
    }

    public static void handle(BlockOverridePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The world is only touched inside this queued work, never directly from the network
        // thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // No sender player means the request did not come from a connected client, and nothing
            // changes.
            if (player == null) return;
            if (!ModMessages.inReach(player, pkt.pos)) return;

            // A block entity that is not a BlockEntityWithLinks is ignored without any reply.
            BlockEntity be = player.m_9236_().m_7702_(pkt.pos);
            if (be instanceof BlockEntityWithLinks sm) {
                // Both lookups use the same name, and only the one matching the type's kind is
                // used below, so a DISPLAY_ITEM packet that names a block still resolves blk but
                // ignores it.
                Block blk = ForgeRegistries.BLOCKS.getValue(pkt.registryName);
                Item itm = ForgeRegistries.ITEMS.getValue(pkt.registryName);
                // Block overrides take the registered block, the others the registered item
                switch (pkt.type) {
                    case DISPLAY_BLOCK -> { if (blk != null) sm.setDisplayBlock(blk); }
                    case COLLISION_BLOCK -> { if (blk != null) sm.setCollisionBlock(blk); }
                    case LIGHT_BLOCK -> { if (blk != null) sm.setLightBlock(blk); }
                    case SOUND_BLOCK -> { if (blk != null) sm.setSoundBlock(blk); }
                    case PARTICLE_BLOCK -> { if (blk != null) sm.setParticleBlock(blk); }
                    case LOOT_BLOCK -> { if (blk != null) sm.setLootBlock(blk); }
                    case DISPLAY_ITEM -> { if (itm != null) sm.setDisplayItem(itm); }
                    case PICK_ITEM -> { if (itm != null) sm.setPickItem(itm); }
                    case DROP_ITEM -> { if (itm != null) sm.setDropItem(itm); }
                    case KEY_ITEM -> { sm.setKeyItem(itm); }
                    case TOOL_ITEM -> { sm.setToolItem(itm); }
                    case FUEL_ITEM -> { sm.setFuelItem(itm); }
                    case CATALYST_ITEM -> { if (itm != null) sm.setCatalystItem(itm); }
                    case RESULT_ITEM -> { if (itm != null) sm.setResultItem(itm); }
                    case FILTER_ITEM -> { if (itm != null) sm.setFilterItem(itm); }
                    default -> { }
                }
            }
        });
        // The packet is marked handled at once, even when the queued checks later reject it.
        context.setPacketHandled(true);
    }
}
