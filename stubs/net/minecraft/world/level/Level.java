// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

/**
 * The stand-in world: block states and entities kept in memory (stone below y=0 and air above wherever nothing is
 * set), between build heights -64 and 320. A server level and its client level share them; each level has its own
 * block entities, the client's made from the server's update tags and kept up by its update packets.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_,
            new ResourceLocation("overworld"));
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP,
            Direction.NORTH, Direction.SOUTH};

    public final boolean f_46443_;
    protected final WorldData data;
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockEntity, Optional<BlockEntityTicker<BlockEntity>>> tickers = new IdentityHashMap<>();

    /** Everything a server level shares with its client level. */
    protected static final class WorldData {
        public final ResourceKey<Level> dimension;
        public final Map<BlockPos, BlockState> blocks = new HashMap<>();
        public final List<Entity> entities = new ArrayList<>();
        public final Map<BlockPos, ScheduledTick> fluidTicks = new LinkedHashMap<>();
        public final RandomSource random = RandomSource.m_216327_();
        public final RegistryAccess registryAccess = new RegistryAccess() { };
        public final RecipeManager recipeManager = new RecipeManager();
        public final LevelLightEngine lightEngine = new LevelLightEngine();
        public final DamageSources damageSources = new DamageSources();
        public long gameTime;
        /** The client level viewing this world, once one is made. */
        public Level client;

        public WorldData(ResourceKey<Level> dimension) {
            this.dimension = dimension;
        }
    }

    protected record ScheduledTick(Fluid fluid, long due) {
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.f_46443_ = clientSide;
        this.data = new WorldData(dimension);
    }

    /** A level seeing the same world as {@code shared}. */
    protected Level(Level shared, boolean clientSide) {
        this.f_46443_ = clientSide;
        this.data = shared.data;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public int m_141937_() {
        // Fixed for every dimension; the game takes it from the dimension type.
        return -64;
    }

    private boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= 320;
    }

    public ResourceKey<Level> m_46472_() {
        return data.dimension;
    }

    public MinecraftServer m_7654_() {
        return null;
    }

    public abstract List<? extends Player> m_6907_();

    // Blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = data.blocks.get(pos);
        return state != null ? state : ground(pos);
    }

    /** What an unset position holds: the flat world's stone below y=0, air above and outside the build height. */
    private BlockState ground(BlockPos pos) {
        // Outside the build height the game gives void air rather than plain air.
        return pos.m_123342_() < 0 && !isOutsideBuildHeight(pos) ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * Sets a block as the game does: the old block's onRemove, the new block's onPlace, the block entity replaced
     * (removed, or created by the new block's newBlockEntity), then neighbours told (flag 1).
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state == ground(pos)) data.blocks.remove(pos);
        else data.blocks.put(pos, state);
        Block block = state.m_60734_();
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) {
            old.m_60753_(this, pos, state, moving);
        } else if (!old.m_60713_(block) && old.m_155947_()) {
            m_46747_(pos);
        }
        if (!m_8055_(pos).m_60713_(block)) return false;
        if (!f_46443_) state.m_60696_(this, pos, old, moving);
        if (state.m_155947_()) {
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity == null) {
                blockEntity = ((EntityBlock) block).m_142194_(pos, state);
                if (blockEntity != null) m_151523_(blockEntity);
            } else {
                blockEntity.m_155250_(state);
                tickers.remove(blockEntity);
                BlockEntity clientEntity = f_46443_ || data.client == null ? null : data.client.blockEntities.get(pos);
                if (clientEntity != null) {
                    clientEntity.m_155250_(state);
                    data.client.tickers.remove(clientEntity);
                }
            }
        }
        if ((flags & 2) != 0) m_7260_(pos, old, state, flags);
        // The game also updates comparators beside blocks with analog output and, unless flag 16
        // is set, neighbour shapes; neither happens here.
        if ((flags & 1) != 0) m_46672_(pos, old.m_60734_());
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (isMoving ? 64 : 0));
    }

    /**
     * On the server: the client level's block entity at pos gets the update packet of the server's (made from its
     * update tag if the client has none yet); Forge's default onDataPacket loads the packet's tag.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The game sends this with the chunk's next batch of changes; here the client's block
        // entity is updated during the call.
        BlockEntity blockEntity = f_46443_ || data.client == null ? null : blockEntities.get(pos);
        if (blockEntity == null) return;
        BlockEntity clientEntity = data.client.blockEntities.get(pos);
        if (clientEntity == null) {
            data.client.m_7702_(pos);
            return;
        }
        Packet<ClientGamePacketListener> packet = blockEntity.m_58483_();
        if (packet instanceof ClientboundBlockEntityDataPacket update && update.m_131708_() != null) {
            clientEntity.m_142466_(update.m_131708_());
        }
    }

    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        // Keyed by position alone, so a later request at the same position is dropped even for
        // another fluid; the game keeps one per position and fluid.
        data.fluidTicks.putIfAbsent(pos.m_7949_(), new ScheduledTick(fluid, data.gameTime + delay));
    }

    public LevelChunk m_46745_(BlockPos pos) {
        // A new chunk object on every call, where the game returns the same loaded chunk.
        return new LevelChunk(this, new ChunkPos(pos));
    }

    public LevelLightEngine m_5518_() {
        return data.lightEngine;
    }

    // Block entities

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Puts a block entity into the world at its position (replacing the one there) and loads it. */
    public void m_151523_(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        if (!m_8055_(pos).m_155947_()) return;
        blockEntity.m_142339_(this);
        blockEntity.m_6339_();
        BlockEntity old = blockEntities.put(pos, blockEntity);
        if (old != null && old != blockEntity) {
            old.m_7651_();
            tickers.remove(old);
        }
        if (!f_46443_ && data.client != null) data.client.m_46747_(pos);
        blockEntity.onLoad();
    }

    /** Removes the block entity at pos; on the server the client level's goes too. */
    public void m_46747_(BlockPos pos) {
        BlockEntity blockEntity = blockEntities.remove(pos);
        if (blockEntity != null) {
            blockEntity.m_7651_();
            tickers.remove(blockEntity);
        }
        if (!f_46443_ && data.client != null) data.client.m_46747_(pos);
    }

    /** Runs each block entity's ticker (its block's getTicker for this level, kept per block entity). */
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            // The game checks the type against the level's block state at the position and ticks
            // only in ticking chunks; here the block entity's own cached state is used.
            if (blockEntity.m_58901_() || blockEntities.get(blockEntity.m_58899_()) != blockEntity) continue;
            if (!blockEntity.m_58903_().m_155262_(blockEntity.m_58900_())) continue;
            BlockEntityTicker<BlockEntity> ticker = tickers.computeIfAbsent(blockEntity, this::createTicker).orElse(null);
            if (ticker != null) ticker.m_155252_(this, blockEntity.m_58899_(), blockEntity.m_58900_(), blockEntity);
        }
    }

    @SuppressWarnings("unchecked")
    private Optional<BlockEntityTicker<BlockEntity>> createTicker(BlockEntity blockEntity) {
        BlockState state = blockEntity.m_58900_();
        if (!(state.m_60734_() instanceof EntityBlock entityBlock)) return Optional.empty();
        BlockEntityTicker<?> ticker = entityBlock.m_142354_(this, state, blockEntity.m_58903_());
        return Optional.ofNullable((BlockEntityTicker<BlockEntity>) ticker);
    }

    public void m_7696_(BlockPos pos, Block block, int id, int param) {
        // The game's server queues block events to run later in the tick and sends them to
        // clients; here the event runs at once.
        BlockState state = m_8055_(pos);
        if (state.m_60713_(block)) state.m_60677_(this, pos, id, param);
    }

    // Neighbours and redstone

    public void m_46672_(BlockPos pos, Block block) {
        for (Direction direction : UPDATE_ORDER) {
            m_46586_(pos.m_121945_(direction), block, pos);
        }
    }

    public void m_46586_(BlockPos pos, Block block, BlockPos fromPos) {
        // Runs at once, so nested updates recurse; the game's server collects them in a queue with
        // a limit on chained updates.
        m_8055_(pos).m_60690_(this, pos, block, fromPos, false);
    }

    public int m_277185_(BlockPos pos, Direction direction) {
        return m_8055_(pos).m_60775_(this, pos, direction);
    }

    public int m_277075_(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, m_277185_(pos.m_121945_(direction), direction));
            if (best >= 15) return best;
        }
        return best;
    }

    public int m_277173_(BlockPos pos, Direction direction) {
        BlockState state = m_8055_(pos);
        int signal = state.m_60746_(this, pos, direction);
        return state.m_60796_(this, pos) ? Math.max(signal, m_277075_(pos)) : signal;
    }

    public boolean m_276867_(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (m_277173_(pos.m_121945_(direction), direction) > 0) return true;
        }
        return false;
    }

    // Entities

    public boolean m_7967_(Entity entity) {
        // The game's server also refuses an entity whose UUID is already present; here only the
        // same object is refused.
        if (data.entities.contains(entity)) return false;
        data.entities.add(entity);
        return true;
    }

    protected List<Entity> liveEntities() {
        List<Entity> live = new ArrayList<>();
        for (Entity entity : data.entities) {
            if (!entity.m_213877_()) live.add(entity);
        }
        return live;
    }

    public Entity m_6815_(int id) {
        for (Entity entity : liveEntities()) {
            if (entity.m_19879_() == id) return entity;
        }
        return null;
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity != except && entity.m_20191_().m_82381_(box)) found.add(entity);
        }
        return found;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> !entity.m_5833_());
    }

    public Player m_45924_(double x, double y, double z, double distance, boolean excludeCreative) {
        Player nearest = null;
        double best = -1.0D;
        for (Entity entity : liveEntities()) {
            if (!(entity instanceof Player player) || player.m_5833_() || excludeCreative && player.m_7500_()) continue;
            double dx = player.m_20185_() - x;
            double dy = player.m_20186_() - y;
            double dz = player.m_20189_() - z;
            double d = dx * dx + dy * dy + dz * dz;
            if ((distance < 0.0D || d < distance * distance) && (best == -1.0D || d < best)) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    // World-wide state

    @Override
    public long m_46467_() {
        return data.gameTime;
    }

    public RandomSource m_213780_() {
        return data.random;
    }

    public RegistryAccess m_9598_() {
        return data.registryAccess;
    }

    public RecipeManager m_7465_() {
        return data.recipeManager;
    }

    public DamageSources m_269111_() {
        return data.damageSources;
    }

    // Sounds, particles and level events: nothing to do in the stand-in.

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }
}
