// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    public final ChunkMap f_8325_;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return new LevelChunk(level, new ChunkPos(chunkX, chunkZ));
    }
}
