// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The integrated server: its levels by dimension, its players and its advancements. Work runs at once. */
public class MinecraftServer implements Executor {
    public final Map<ResourceKey<Level>, ServerLevel> f_129762_ = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public ServerLevel m_129783_() {
        return f_129762_.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return f_129762_.get(dimension);
    }

    public Iterable<ServerLevel> m_129785_() {
        return f_129762_.values();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
