// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's view of the integrated world: the server level's blocks, block entities and entities. */
public class ClientLevel extends Level {
    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel, true);
    }

    @Override
    public List<Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof Player player) players.add(player);
        }
        return players;
    }
}
