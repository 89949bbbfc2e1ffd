// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private ServerChunkCache chunkSource;

    /** An empty flat overworld (stone below y=0, air above) on a server of its own. */
    public ServerLevel() {
        this(new MinecraftServer(), Level.f_46428_);
    }

    /** A level for {@code dimension} on {@code server}, which then finds it by that key. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.f_129762_.put(dimension, this);
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    public ServerChunkCache m_7726_() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(this);
        return chunkSource;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /** Takes the player out of this level at once (it is not marked removed), as for a change of dimension. */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) {
        data.entities.remove(player);
    }

    public Entity m_8791_(UUID uuid) {
        for (Entity entity : liveEntities()) {
            if (entity.m_20148_().equals(uuid)) return entity;
        }
        return null;
    }

    /** Where this level has block entities (the client level makes its own for each). */
    public List<BlockPos> blockEntityPositions() {
        return new ArrayList<>(blockEntities.keySet());
    }

    public Iterable<Entity> m_8583_() {
        return liveEntities();
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return 0;
    }

    /**
     * One game tick: LevelTickEvent START, due fluid ticks, each block entity's ticker, each entity's tick
     * (players inside PlayerTickEvent START/END), LevelTickEvent END, then the game time advances.
     */
    public void m_8793_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this, haveTime));
        tickFluids();
        tickBlockEntities();
        for (Entity entity : liveEntities()) {
            if (entity.m_213877_()) continue;
            if (entity instanceof Player player) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                entity.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            } else {
                entity.m_8119_();
            }
        }
        data.entities.removeIf(Entity::m_213877_);
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this, haveTime));
        data.gameTime++;
    }

    private void tickFluids() {
        List<Map.Entry<BlockPos, ScheduledTick>> due = new ArrayList<>();
        for (Map.Entry<BlockPos, ScheduledTick> entry : data.fluidTicks.entrySet()) {
            if (entry.getValue().due() <= data.gameTime) due.add(entry);
        }
        for (Map.Entry<BlockPos, ScheduledTick> entry : due) {
            data.fluidTicks.remove(entry.getKey());
            FluidState fluid = m_6425_(entry.getKey());
            if (!fluid.m_76178_() && fluid.m_76152_() == entry.getValue().fluid()) fluid.m_76163_(this, entry.getKey());
        }
    }
}
