// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** The player's block breaking on the server. */
public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Breaks the block as the game does with Forge: BreakEvent (cancelled: nothing happens), the block's
     * playerWillDestroy, the block removed, and outside creative the tool's mineBlock and the block's
     * playerDestroy (its drops with the tool).
     */
    public boolean m_9280_(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        BlockEntity blockEntity = level.m_7702_(pos);
        Block block = state.m_60734_();
        if (player.m_7500_()) {
            removeBlock(level, pos, state);
            return true;
        }
        ItemStack held = player.m_21205_();
        ItemStack tool = held.m_41777_();
        held.m_41686_(level, state, pos, player);
        if (removeBlock(level, pos, state)) block.m_6240_(level, player, pos, state, blockEntity, tool);
        return true;
    }

    // Forge's onDestroyedByPlayer default: playerWillDestroy, then the block gives way to its fluid (or air).
    private boolean removeBlock(ServerLevel level, BlockPos pos, BlockState state) {
        state.m_60734_().m_5707_(level, pos, state, player);
        return level.m_7471_(pos, false);
    }
}
