package com.solrelix.util;

import com.solrelix.init.ModCriteriaTriggers;
import com.solrelix.init.ModParticles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <pre>
 * levelled on overloadCount
 *
 *  Cores │ Chance        │ Radius
 *   1    │   5%          │  17 blocks
 *   3    │  10%          │  21 blocks
 *   5    │  15%          │  25 blocks
 *  10    │  27.5%        │  35 blocks
 *  13    │  35%          │  40 blocks (cap)
 *  20    │  52.5%        │  40 blocks (cap)
 *  29+   │  75% (cap)    │  40 blocks (cap)
 * </pre>
 *
 * <strong>Overload rift system</strong>
 * <p>Every 200 ticks (10 s), overloaded machines have a chance to develop a
 * temporary Rift that harms any living entity inside it for 300 ticks (15 s).
 * The chance depends on an <em>instability score</em>:
 *
 * <pre>
 * score = overloadCount + (energyCost / 1000)
 * seismic: score = 2 × overloadCount + (energyCost / 3000)
 * </pre>
 *
 * Below a score of 10 no rift can form; above that the chance to spawn is
 * {@code min(35%, (score − 10) × 4%)}.  Multiple rifts can exist at once and
 * each one persists for its own full duration independently.
 */
public final class OverloadExplosionManager {

    // ── Explosion tuning ─────────────────────────────────────────────────────
    private static final float BASE_CHANCE = 5.0f;       // % at 1 overload
    /**
     * Chance = 5 + (n − 1) × 2.5, so 4 overloads give 12.5%. The 75% cap is reached at 29.
     */
    private static final float CHANCE_PER_OVERLOAD = 2.5f;     // % added per extra overload
    private static final float MAX_CHANCE = 75.0f;      // % ceiling

    /**
     * Radius = 15 + 2n, so 1 overload gives 17 blocks. 13 overloads would give 41, which is capped
     * to 40.
     */
    private static final double BASE_RADIUS = 15.0;       // base radius in blocks
    private static final double RADIUS_PER_OVERLOAD = 2.0;        // blocks added per overload
    private static final double MAX_RADIUS = 40.0;       // blocks ceiling

    /** Maximum entity damage (health) dealt at the very centre of the blast. */
    private static final double MAX_DAMAGE = 80.0;

    // ── Rift tuning ──────────────────────────────────────────────────────────
    /** How often (ticks) the server checks whether a rift should form. */
    private static final int RIFT_CHECK_INTERVAL = 200;  // every 10 s

    /**
     * A score of exactly 10 passes this check but gives a 0% chance, so a rift needs a score above
     * 10.
     */
    private static final double INSTABILITY_THRESHOLD = 10.0;
    /** Extra % chance gained per unit of instability above the threshold. */
    private static final double CHANCE_PER_POINT = 4.0;
    private static final double MAX_RIFT_CHANCE = 35.0;

    // ── Rift damage ──────────────────────────────────────────────────────────
    /** Damage dealt every 10 ticks to each living entity inside a rift zone. */
    private static final double RIFT_DAMAGE = 6.0;

    /**
     * ticksLeft is the rift's remaining life. tickActiveRifts counts it down and drops the rift
     * once it reaches zero.
     */
    public static class ActiveRift {
        private final List<AABB> segments;
        private int ticksLeft;
        public ActiveRift(List<AABB> segments, int durationTicks) {
            this.segments = segments;
            this.ticksLeft = durationTicks;
        }
        public List<AABB> getSegments() { return segments; }

        public int getTicksLeft() { return ticksLeft; }
        public void decrementTick() { ticksLeft--; }
    }

    // ── Self-destruction guard ───────────────────────────────────────────────

    private static final Random RANDOM = new Random();

    /**
     * Positions being consumed by an active explosion; blocks whose onRemove fires
     * during that explosion must not trigger a nested explosion.
     */
    private static final Set<BlockPos> SELF_DESTRUCTING = new HashSet<>();

    /** Maps a processing machine's block position in its dimension to its active rift instances. */
    private static final Map<GlobalPos, List<ActiveRift>> activeRiftsMap = new HashMap<>();

    private OverloadExplosionManager() {}

    /**
     * All state here is static and shared by every level, so this clears rifts and guards
     * everywhere at once.
     */
    public static void reset() {
        activeRiftsMap.clear();
        SELF_DESTRUCTING.clear();
    }

    // ── Explosion public API ─────────────────────────────────────────────────

    /** Returns the chance percentage [0–100] for the given overload count. */
    public static float computeExplosionChance(int overloadCount) {
        // Zero or negative counts give 0%, which no roll in [0, 100) can beat.
        if (overloadCount <= 0) return 0f;
        return Math.min(MAX_CHANCE, BASE_CHANCE + (overloadCount - 1) * CHANCE_PER_OVERLOAD);
    }

    /** Returns the blast radius in blocks for the given overload count. */
    public static double computeRadius(int overloadCount) {
        return Math.min(MAX_RADIUS, BASE_RADIUS + overloadCount * RADIUS_PER_OVERLOAD);
    }

    /**
     * Notifies the nearest player of the overload, then rolls a random explosion for the
     * given overload count. Returns true if the machine exploded.
     */
    public static boolean rollAndMaybeExplode(ServerLevel serverLevel, BlockPos center, int overloadCount) {
        // The nearest player is notified on every roll, whether or not the machine explodes.
        notifyOverload(serverLevel, center);

        // no explosion when the roll is at or above the explosion chance
        if (RANDOM.nextFloat() * 100f >= computeExplosionChance(overloadCount)) return false;

        // Rifts are cleared only after the blast, and only for this dimension and position.
        explode(serverLevel, center, overloadCount);

        // remove all rift in the machine
        activeRiftsMap.remove(GlobalPos.m_122643_(serverLevel.m_46472_(), center));

        return true;
    }

    /** Fires the {@code suffered_overload} advancement trigger to the nearest player within 32 blocks. */
    private static void notifyOverload(ServerLevel serverLevel, BlockPos center) {
        ServerPlayer player = (ServerPlayer) serverLevel.m_45924_(
                center.m_123341_(), center.m_123342_(), center.m_123343_(), 32, false);
        if (player != null) ModCriteriaTriggers.SUFFERED_OVERLOAD.trigger(player);
    }

    // ── Explosion internals ──────────────────────────────────────────────────

    private static void explode(ServerLevel serverLevel, BlockPos center, int overloadCount) {
        // Added before any block is removed, so onRemove callbacks fired by this blast, including
        // the machine's own, can skip a nested explosion. The finally clears the guard even if the
        // blast throws.
        SELF_DESTRUCTING.add(center);
        try {
            double radius = computeRadius(overloadCount);
            double radiusSq = radius * radius;

            // The box is a cube; entities in its corners are filtered out by the distance check
            // below.
            AABB damageBox = new AABB(center).m_82400_(radius);
            List<Entity> entities = serverLevel.m_45933_(null, damageBox);
            Vec3 centerVec = Vec3.m_82512_(center);

            for (Entity entity : entities) {
                if (!(entity instanceof LivingEntity living)) continue;

                double dist = entity.m_20182_().m_82554_(centerVec);
                if (dist > radius) continue;

                // Linear falloff: full damage at centre, 0 at blast edge
                float damage = (float) (MAX_DAMAGE * (1.0 - dist / radius));
                // Example at radius 20: distance 5 gives 80 × 0.75 = 60 damage. Distance 19.9
                // gives 0.4, which is skipped.
                if (damage > 0.5f) {
                    living.m_6469_(serverLevel.m_269111_().m_269425_(), damage);
                }
            }

            // Cube scan with a sphere test. At the 40-block cap that is 81³, about 531,000
            // positions, in one call.
            int r = (int) Math.ceil(radius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
                        BlockPos pos = center.m_7918_(dx, dy, dz);
                        BlockState state = serverLevel.m_8055_(pos);
                        // A state is replaced only when the first test is false and the second
                        // value is non-negative.
                        if (!state.m_60795_() && state.m_60800_(serverLevel, pos) >= 0) {
                            serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                        }
                    }
                }
            }

            serverLevel.m_8767_(ParticleTypes.f_123812_,
                    center.m_123341_() + 0.5, center.m_123342_() + 0.5, center.m_123343_() + 0.5,
                    1, 0, 0, 0, 0);
            serverLevel.m_5594_(null, center, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0f, 0.7f);

        } finally {
            SELF_DESTRUCTING.remove(center);
        }
    }

    // ── Explosion control and rift API ───────────────────────────────────────

    public static void forceExplode(ServerLevel level, BlockPos pos, int overloadCount) {
        // Skips the roll and the player notification but, like a rolled blast, clears this
        // machine's rifts.
        explode(level, pos, overloadCount);
        activeRiftsMap.remove(GlobalPos.m_122643_(level.m_46472_(), pos));
    }

    /**
     * @return true while an explosion for this position is in progress.
     */
    public static boolean isSelfDestructing(BlockPos pos) {
        return SELF_DESTRUCTING.contains(pos);
    }

    /**
     * Ticks all rifts for this machine: removes expired ones, decrements the life of the
     * rest, and every 10 ticks damages living entities inside them.
     */
    public static void tickActiveRifts(ServerLevel level, BlockPos machinePos) {
        // Keyed by dimension plus position, so machines at the same coordinates in different
        // dimensions keep separate rifts.
        List<ActiveRift> rifts = activeRiftsMap.get(GlobalPos.m_122643_(level.m_46472_(), machinePos));
        if (rifts == null || rifts.isEmpty()) return;

        Iterator<ActiveRift> riftIterator = rifts.iterator();
        // clear all expired rifts, decrement tick for all rifts
        while (riftIterator.hasNext()) {
            ActiveRift rift = riftIterator.next();

            // Expiry is checked before the decrement. A rift made with 300 is decremented 300
            // times and removed on the 301st call.
            if (rift.getTicksLeft() <= 0) {
                riftIterator.remove();
                continue;
            }
            rift.decrementTick();
        }

        // rifts is empty, return and remove it from the map
        if (rifts.isEmpty()) {
            // Dropping the empty list keeps the map from holding dead keys.
            activeRiftsMap.remove(GlobalPos.m_122643_(level.m_46472_(), machinePos));
            return;
        }

        // The pulse uses shared game time, so every machine's rifts hit on the same ticks. If this
        // runs once per tick, a 300-tick rift lands about 30 pulses of 6 damage, 180 in total.
        if (level.m_46467_() % 10 == 0) {
            // A set, so an entity inside overlapping segments or several rifts is hurt only once
            // per pulse.
            HashSet<LivingEntity> targetsToHurt = new HashSet<>();

            for (ActiveRift rift : rifts) {
                for (AABB segmentBox : rift.getSegments()) {
                    List<LivingEntity> entitiesInSegment = level.m_45976_(
                            LivingEntity.class, segmentBox);
                    targetsToHurt.addAll(entitiesInSegment);
                }
            }

            if (!targetsToHurt.isEmpty()) {
                // If solrelix:rift_damage is not in the damage type registry, the same source as
                // the explosion is used.
                ResourceKey<DamageType> damageKey = ResourceKey.m_135785_(
                        Registries.f_268580_,
                        new ResourceLocation("solrelix", "rift_damage")
                );
                Registry<DamageType> registry = level.m_9598_().m_175515_(Registries.f_268580_);
                DamageSource customDamageSource =
                        registry.m_203636_(damageKey).map(DamageSource::new)
                                .orElseGet(level.m_269111_()::m_269425_);

                for (LivingEntity entity : targetsToHurt) {
                    entity.m_6469_(customDamageSource, (float) RIFT_DAMAGE);
                }
            }
        }
    }

    /**
     * Rolls for a new rift spawn at the start of each 200-tick interval and, if successful,
     * creates a new rift that lives for 300 ticks of its own.
     * Multiple rifts may coexist; they expire independently.
     *
     * @param level           server level
     * @param machinePos      position of the processing machine
     * @param zone            the machine's influence zone
     * @param overloadCount   number of overloads
     * @param currentCost     current energy cost
     */
    public static void tickInstability(ServerLevel level, BlockPos machinePos,
                                       AABB zone, int overloadCount, double currentCost) {
        tickInstability(level, machinePos, zone, overloadCount, currentCost, false);
    }

    /**
     * Variant that, for seismic machines, doubles the weight of the overload count and
     * divides the cost by 3000 instead of 1000.
     */
    public static void tickInstability(ServerLevel level, BlockPos machinePos,
                                       AABB zone, int overloadCount, double currentCost, boolean isSeismic) {
        // A machine without a zone never forms rifts.
        if (zone == null) return;

        // Only check once every RIFT_CHECK_INTERVAL ticks
        if (level.m_46467_() % RIFT_CHECK_INTERVAL != 0) return;

        // Instability score folds in both the overload count and how expensive the job is
        double score;
        // Example: 9 overloads at cost 4000 give a score of 13 and a 12% chance. Seismic with the
        // same inputs gives 18 + 1.33 ≈ 19.33, capped at 35%. The non-seismic cap is reached at a
        // score of 18.75.
        if (isSeismic) {
            score = (overloadCount * 2) + (currentCost / 3000.0);
        } else {
            score = overloadCount + (currentCost / 1000.0);
        }
        if (score < INSTABILITY_THRESHOLD) return;

        double chance = Math.min(MAX_RIFT_CHANCE, (score - INSTABILITY_THRESHOLD) * CHANCE_PER_POINT);
        if (RANDOM.nextDouble() * 100.0 >= chance) return;

        // Fixed 300-tick life, matching the 15 s in the class description.
        ActiveRift newRiftInstance = spawnRift(level, zone, 300);
        activeRiftsMap.computeIfAbsent(GlobalPos.m_122643_(level.m_46472_(), machinePos), k -> new ArrayList<>()).add(newRiftInstance);
    }

    /**
     * Spawns a new rift at a random location inside the zone as a chain of segments,
     * drawing particles along it once and playing a sound. The segment boxes are kept
     * for {@code tickActiveRifts} to apply damage.
     */
    private static ActiveRift spawnRift(ServerLevel level, AABB zone, int durationTicks) {
        // The start point is uniform inside the zone. Later nodes are not clamped, so the chain
        // can leave the zone.
        double rx = zone.f_82288_ + RANDOM.nextDouble() * zone.m_82362_();
        double ry = zone.f_82289_ + RANDOM.nextDouble() * zone.m_82376_();
        double rz = zone.f_82290_ + RANDOM.nextDouble() * zone.m_82385_();

        // Draw the initial instant burst of particles
        double curX = rx;
        double curY = ry;
        double curZ = rz;
        // 5 to 8 segments. Each step moves up to ±0.75 blocks in x and z and ±0.6 in y.
        int nodes = 5 + RANDOM.nextInt(4);
        List<AABB> segments = new ArrayList<>();

        for (int i = 0; i < nodes; i++) {
            double nextX = curX + (RANDOM.nextDouble() - 0.5) * 1.5;
            double nextY = curY + (RANDOM.nextDouble() - 0.5) * 1.2;
            double nextZ = curZ + (RANDOM.nextDouble() - 0.5) * 1.5;

            int density = 25;
            // j runs up to density inclusive, drawing 26 particles per segment with both ends
            // included.
            for (int j = 0; j <= density; j++) {
                double lerp = (double) j / density;
                double px = curX + (nextX - curX) * lerp;
                double py = curY + (nextY - curY) * lerp;
                double pz = curZ + (nextZ - curZ) * lerp;

                level.m_8767_(ModParticles.RIFT_STREAM.get(), px, py, pz, 1, 0, 0, 0, 0);
            }
            // Grown by 2 blocks on every side, so entities near the drawn line, not just on it,
            // are hit.
            AABB segmentBox = new AABB(curX, curY, curZ, nextX, nextY, nextZ).m_82400_(2.0);
            segments.add(segmentBox);

            curX = nextX;
            curY = nextY;
            curZ = nextZ;
        }

        // The sound plays once, at the chain's start point.
        level.m_6263_(null, rx, ry, rz, SoundEvents.f_12286_,
                SoundSource.BLOCKS, 0.5f, 1.8f);

        return new ActiveRift(segments, durationTicks);
    }
}
