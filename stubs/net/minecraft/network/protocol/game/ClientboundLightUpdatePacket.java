// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.network.protocol.game;

import java.util.BitSet;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

/** Light is not modelled by the stand-in: the packet carries nothing. */
public class ClientboundLightUpdatePacket implements Packet<ClientGamePacketListener> {
    public ClientboundLightUpdatePacket(ChunkPos pos, LevelLightEngine lightEngine, BitSet skyYMask, BitSet blockYMask) {
    }
}
