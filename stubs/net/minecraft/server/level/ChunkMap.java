// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** Chunk tracking: every player in the level sees every chunk of the small stand-in world. */
public class ChunkMap {
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
        return onlyOnEdge ? List.of() : level.m_6907_();
    }
}
