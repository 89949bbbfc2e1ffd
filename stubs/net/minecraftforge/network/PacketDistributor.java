// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.network;

import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

// In the one integrated world, the players tracking an entity or chunk are the players in its level.
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>((target, player) -> player == target.get());
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF =
            new PacketDistributor<>((target, player) -> player == target.get() || player.m_9236_() == target.get().m_9236_());
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK =
            new PacketDistributor<>((target, player) -> player.m_9236_() == target.get().m_62953_());
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((target, player) -> true);

    private final BiPredicate<Supplier<T>, ServerPlayer> reaches;

    private PacketDistributor(BiPredicate<Supplier<T>, ServerPlayer> reaches) {
        this.reaches = reaches;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(player -> reaches.test(input, player));
    }

    public PacketTarget noArg() {
        return new PacketTarget(player -> reaches.test(() -> null, player));
    }

    public static class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        /**
         * Forge's PacketTarget sends a packet to its players; this stub only answers whether a
         * given player would be reached.
         */
        public boolean reaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }
}
