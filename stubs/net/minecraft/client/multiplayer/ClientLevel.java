// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's view of the integrated world: the server level's blocks and entities, and block entities of its own,
 * made (as a loaded chunk's) from the server's block entity and its update tag, kept up by its update packets.
 */
public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel, true);
        this.server = serverLevel;
        data.client = this;
    }

    /** The client's block entity at pos: made on first look-up from the server's and loaded from its update tag. */
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.get(pos);
        if (blockEntity != null) return blockEntity;
        BlockEntity serverEntity = server.m_7702_(pos);
        BlockState state = m_8055_(pos);
        if (serverEntity == null || !(state.m_60734_() instanceof EntityBlock block)) return null;
        blockEntity = block.m_142194_(pos.m_7949_(), state);
        if (blockEntity == null) return null;
        blockEntity.m_142339_(this);
        blockEntity.m_142466_(serverEntity.m_5995_()); // Forge's default handleUpdateTag
        m_151523_(blockEntity);
        return blockEntity;
    }

    /** The client's block entity tickers, over a block entity for each of the server's (those of loaded chunks). */
    @Override
    public void tickBlockEntities() {
        for (BlockPos pos : server.blockEntityPositions()) m_7702_(pos);
        super.tickBlockEntities();
    }

    @Override
    public List<Player> m_6907_() {
        // A new list on each call; the real level returns its own player list.
        List<Player> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }
}
