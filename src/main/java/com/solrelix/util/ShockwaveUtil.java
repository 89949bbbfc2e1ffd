/*
 * Handles a tiered detonation that damages living entities and clears blocks in a sphere, plus
 * short-lived "wave" hazards that repeatedly hurt entities inside chains of boxes. Detonation goes
 * tryDetonate (alert, chance roll) or forceDetonate, then detonate, and both drop any waves stored
 * for that position. Waves are created by spawn or spawnFromShape, gated by shouldSpawn, built by
 * buildWave and stored by registerWave; tickWaves must then be called once per tick for the same
 * level and position to age them and pulse damage. All state is static and shared by every level,
 * held in plain collections with no synchronization, and reset clears it.
 */
package com.solrelix.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mod.registry.ModParticles;
import mod.registry.ModTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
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

public final class ShockwaveUtil {

    /**
     * Positions currently inside detonate, so isDetonating can report a blast still in progress.
     */
    private static final Set<BlockPos> activePositions = new HashSet<>();
    /**
     * Waves keyed by dimension plus position, so identical coordinates in different dimensions
     * keep separate lists.
     */
    private static final Map<GlobalPos, List<WaveSegment>> pendingWaves = new HashMap<>();
    private static final Random random = new Random();
    private static final float baseChance = 5.0F;        // base 5%
    private static final float chancePerLevel = 2.5F;    // +2.5% per level over 1
    private static final float maxChance = 75.0F;        // cap at 75%

    /**
     * Minimum weight in shouldSpawn before any spawn chance exists.
     */
    private static final double spawnThreshold = 10.0;
    /**
     * Upper bound, in percent, on the wave spawn chance.
     */
    private static final double chanceCap = 35.0;

    private static final double baseRadius = 15.0;
    private static final double radiusPerLevel = 2.0; // +2 radius per level
    private static final double maxRadius = 40.0;
    private static final double maxDamage = 80.0; // at center
    private static final double blastDamage = 6.0;

    /**
     * Filled once by the static initializer; traceCache holds one cached stack trace per string
     * index, filled lazily by decodeString.
     */
    private static final String[] stringTable;
    private static final Object[] traceCache;
    private static final int[] intTable;

    // Unpacks the tables read by decodeString and decodeInt
    static {
        String packedChars = "";
        char[] packedLengths = "".toCharArray();
        String[] strings = new String[packedLengths.length];
        int index = 0;
        int offset = 0;
        do {
            // Each entry's length is stored masked, and the entries are laid end to end in
            // packedChars, so offset advances by each decoded length.
            int length = packedLengths[index] ^ 32090;
            char[] chars = packedChars.substring(offset, offset + length).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The per-character mask cycles through five values by position.
                switch (pos % 5) {
                    case 1:
                        mask = 212;
                        break;
                    case 2:
                        mask = 180;
                        break;
                    case 3:
                        mask = 171;
                        break;
                    case 4:
                        mask = 40;
                        break;
                    default:
                        mask = 138;
                        break;
                }
                chars[pos] ^= mask;
            } while (++pos < chars.length);
            strings[index] = new String(chars).intern();
            offset += length;
        } while (++index < packedLengths.length);
        stringTable = strings;
        traceCache = new Object[strings.length];

        byte[] packedInts;
        try {
            packedInts = "".getBytes("");
        } catch (UnsupportedEncodingException ex) {
            throw sneakyThrow(ex);
        }
        // Every four bytes form one big-endian int, which is unmasked before being stored.
        int count = packedInts.length / 4;
        intTable = new int[count];
        int byteOffset = 0;
        int slot = 0;
        do {
            int value = (packedInts[byteOffset] & 0xff) << 24 | (packedInts[byteOffset + 1] & 0xff) << 16
                    | (packedInts[byteOffset + 2] & 0xff) << 8 | packedInts[byteOffset + 3] & 0xff;
            intTable[slot] = value ^ 0x1E25113D;
            byteOffset += 4;
        } while (++slot < count);
    }

    private ShockwaveUtil() {
    }

    /**
     * Clears both static collections; without this, waves and active markers outlive the level
     * they came from.
     */
    public static void reset() {
        pendingWaves.clear();
        activePositions.clear();
    }


    /**
     * Tier 1 gives 5%, tier 5 gives 5 + 4 × 2.5 = 15%, and tier 29 reaches the 75% cap; tier 0 or
     * below never detonates.
     */
    public static float getChance(int tier) {
        if(tier > 0) {
            return Math.min(maxChance, baseChance + (tier - 1) * chancePerLevel);
        }
        return 0f;
    }

    /**
     * Tier 0 gives 15, tier 5 gives 25, and tier 13 would give 41 but is capped at 40; no lower
     * bound is applied, so tier -2 gives 11.
     */
    public static double getRadius(int tier) {
        return Math.min(maxRadius, baseRadius + tier * radiusPerLevel);
    }

    public static boolean tryDetonate(ServerLevel level, BlockPos pos, int tier) {
        // The alert fires on every attempt, before the roll, so players are notified even when
        // nothing detonates.
        alertNearestPlayer(level, pos);

        // nextFloat() × 100 lies in [0, 100), so the blast goes ahead only when the roll is
        // strictly below the tier's chance.
        if (random.nextFloat() * 100f >= getChance(tier)) return false;

        detonate(level, pos, tier);
        pendingWaves.remove(GlobalPos.m_122643_(level.m_46472_(), pos));
        return true;
    }

    /**
     * Looks for the nearest player within 32 blocks of the position and fires the attempt trigger
     * for them; nothing happens when no player is found.
     */
    private static void alertNearestPlayer(ServerLevel level, BlockPos pos) {
        ServerPlayer nearest = (ServerPlayer) level.m_45924_(pos.m_123341_(), (double) pos.m_123342_(), (double) pos.m_123343_(), 32.0, false);
        if (nearest != null) {
            ModTriggers.DETONATION_ATTEMPT.trigger(nearest);
        }
    }

    private static void detonate(ServerLevel level, BlockPos pos, int tier) {
        // The marker stays set while blocks are replaced below, and the finally block removes it
        // even if a step throws.
        activePositions.add(pos);
        try {
            double radius = getRadius(tier);
            double radiusSq = radius * radius;

            // The entity query covers a cube around the block; the distance check below trims it
            // to a sphere.
            AABB box = new AABB(pos).m_82400_(radius);
            List<Entity> entities = level.m_45933_(null, box);
            Vec3 centerVec = Vec3.m_82512_(pos);

            for (Entity entity : entities) {
                if (!(entity instanceof LivingEntity living)) continue;
                // Distance runs from the entity's position to the block centre.
                double dist = entity.m_20182_().m_82554_(centerVec);
                if (dist > radius) continue;
                // Damage falls off linearly, e.g. with radius 15: distance 0 gives 80, 7.5 gives
                // 40, 12 gives 16, and hits of 0.5 or less are skipped.
                float damage = (float) (maxDamage * (1.0 - (dist / radius)));
                if (damage > 0.5f)
                    living.m_6469_(level.m_269111_().m_269425_(), damage);
            }

            int r = (int) Math.ceil(radius);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        // Integer offsets are tested against the squared radius, so only blocks
                        // whose offset lies within the sphere are cleared.
                        if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
                        BlockPos target = pos.m_7918_(dx, dy, dz);
                        BlockState state = level.m_8055_(target);
                        // Air is skipped, as are blocks with a negative destroy speed, which marks
                        // them unbreakable.
                        if (state.m_60795_() || state.m_60800_(level, target) < 0) continue;
                        // Flag 3 both notifies neighbours and sends the change to clients.
                        level.m_7731_(target, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }

            level.m_8767_(ParticleTypes.f_123812_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);

            level.m_5594_(null, pos, SoundEvents.f_11913_, SoundSource.BLOCKS, 4.0F, 0.7F);

        } finally {
            activePositions.remove(pos);
        }
    }

    // Decodes an entry of the string table; the key also depends on the calling class and method
    private static String decodeString(int id, short salt, int key) {
        int index = id ^ 0x122ac588;
        char[] chars = stringTable[index].toCharArray();
        // The trace is captured on the first decode of an index and reused afterwards, so the
        // caller key always comes from whichever caller decoded that index first.
        StackTraceElement[] cached = (StackTraceElement[]) traceCache[index];
        StackTraceElement[] stackTrace;
        if (cached != null) {
            stackTrace = cached;
        } else {
            stackTrace = new Throwable().getStackTrace();
            traceCache[index] = stackTrace;
        }
        StackTraceElement caller = stackTrace[1];
        // The caller's class and method names feed the key, so the same id decodes differently
        // from different call sites.
        int callerKey = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0x3902;
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 27) {
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 132;
                    break;
                case 4:
                    mask = 93;
                    break;
                case 5:
                    mask = 236;
                    break;
                case 6:
                    mask = 54;
                    break;
                case 7:
                    mask = 179;
                    break;
                case 8:
                    mask = 55;
                    break;
                case 9:
                    mask = 249;
                    break;
                case 10:
                    mask = 62;
                    break;
                case 11:
                    mask = 59;
                    break;
                case 12:
                    mask = 205;
                    break;
                case 13:
                    mask = 105;
                    break;
                case 14:
                    mask = 56;
                    break;
                case 15:
                    mask = 198;
                    break;
                case 16:
                    mask = 181;
                    break;
                case 17:
                    mask = 72;
                    break;
                case 18:
                    mask = 156;
                    break;
                case 19:
                    mask = 190;
                    break;
                case 20:
                    mask = 148;
                    break;
                case 21:
                    mask = 36;
                    break;
                case 22:
                    mask = 129;
                    break;
                case 23:
                    mask = 107;
                    break;
                case 24:
                    mask = 186;
                    break;
                case 25:
                    mask = 53;
                    break;
                case 26:
                    mask = 79;
                    break;
                default:
                    mask = 29;
                    break;
            }
            // Each character mixes the rotating mask with its position, the salt, the caller key,
            // the id and the extra key.
            chars[pos] = (char) (chars[pos] ^ mask ^ 0x5733 ^ pos ^ salt ^ callerKey ^ id ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Same as tryDetonate but without the player alert or chance roll.
     */
    public static void forceDetonate(ServerLevel level, BlockPos pos, int tier) {
        detonate(level, pos, tier);
        pendingWaves.remove(GlobalPos.m_122643_(level.m_46472_(), pos));
    }

    /**
     * True only while detonate is running for an equal BlockPos.
     */
    public static boolean isDetonating(BlockPos pos) {
        return activePositions.contains(pos);
    }

    /**
     * Same nearest-player search as alertNearestPlayer, with the pattern match covering a null
     * result, but fires the proximity trigger instead.
     */
    public static void notifyNearestPlayer(ServerLevel level, BlockPos pos) {
        if (level.m_45924_(pos.m_123341_(), (double) pos.m_123342_(), (double) pos.m_123343_(), 32.0, false) instanceof ServerPlayer nearest) {
            ModTriggers.PROXIMITY.trigger(nearest);
        }
    }

    public static void tickWaves(ServerLevel level, BlockPos pos) {
        List<WaveSegment> waves = pendingWaves.get(GlobalPos.m_122643_(level.m_46472_(), pos));
        if (waves == null || waves.isEmpty()) return;

        Iterator<WaveSegment> iter = waves.iterator();
        while (iter.hasNext()) {
            WaveSegment wave = iter.next();
            // A wave is removed once its counter reaches zero, so a wave built with count N is
            // ticked N times and removed on the following call.
            if (wave.getTicksLeft() <= 0) {
                iter.remove();
                continue;
            }
            wave.tick();
        }

        // Removing the emptied list keeps the map from holding dead keys.
        if (waves.isEmpty()) {
            pendingWaves.remove(GlobalPos.m_122643_(level.m_46472_(), pos));
            return;
        }

        // Damage pulses only on game times divisible by 10, independent of when each wave started.
        if (level.m_46467_() % 10 == 0) {
            // The set keeps an entity caught by several boxes or waves from taking more than one
            // hit per pulse.
            Set<LivingEntity> hit = new HashSet<>();
            for (WaveSegment wave : waves) {
                for (AABB box : wave.getBoxes()) {
                    hit.addAll(level.m_45976_(LivingEntity.class, box));
                }
            }
            if (!hit.isEmpty()) {
                ResourceKey<DamageType> sourceKey = ResourceKey.m_135785_(Registries.f_268580_,
                        new ResourceLocation(decodeString(0x122AC588, (short) 0x635C, 0x7D6C22C6),
                                decodeString(0x122AC589, (short) 0xBF40, 0x39F9E79A)));
                // Looks up the damage type in the registry and, if it is absent, falls back to the
                // generic source used by detonate.
                DamageSource source = level.m_9598_().m_175515_(Registries.f_268580_)
                        .m_203636_(sourceKey)
                        .map(DamageSource::new)
                        .orElseGet(level.m_269111_()::m_269425_);
                for (LivingEntity entity : hit) {
                    entity.m_6469_(source, (float) blastDamage);
                }
            }
        }
    }

    public static void spawn(ServerLevel level, BlockPos pos, AABB area, int prio, double multiplier, boolean eventStart) {
        if (area == null) return;
        // spawn and spawnFromShape differ only in how the starting point is picked.
        if (!shouldSpawn(level, prio, multiplier, eventStart)) return;
        registerWave(level, pos, randomPointIn(area));
    }

    public static void spawnFromShape(ServerLevel level, BlockPos pos, Selection shape, int prio, double multiplier, boolean eventStart) {
        if (shape.isEmpty()) return;
        if (!shouldSpawn(level, prio, multiplier, eventStart)) return;
        registerWave(level, pos, randomPointInShape(shape));
    }

    private static int decodeInt(int id, int key) {
        // Decodes an entry of the int table through a fixed chain of xors, subtractions and
        // additions mixed with the key and id.
        return ((((intTable[id ^ 0xd58d12c5] ^ key ^ id) - 10391 + 51563 ^ 0xee73) - 46232 ^ 0xc2d5) - 19437 ^ 0xa7c0) + 60090
                ^ 0xa034;
    }

    private static boolean shouldSpawn(ServerLevel level, int prio, double multiplier, boolean eventStart) {
        // Only game times divisible by 200 can spawn a wave.
        if (level.m_46467_() % 200L != 0L) return false;
        // For example, prio 6 and multiplier 2000 give 6 + 2 = 8, below the threshold; as an event
        // start they give 12 + 0.67 = 12.67, so the chance is (12.67 − 10) × 4 ≈ 10.7%.
        double weight = eventStart ? (prio * 2) + multiplier / 3000.0 : prio + multiplier / 1000.0;
        if (weight < spawnThreshold) return false;
        // The 35% cap is reached once the weight hits 18.75.
        double chance = Math.min(chanceCap, (weight - spawnThreshold) * 4.0);
        return random.nextDouble() * 100.0 < chance;
    }

    private static void registerWave(ServerLevel level, BlockPos pos, Vec3 start) {
        WaveSegment wave = buildWave(level, start, decodeInt(0xD58D12C5, 0x5F0D4262));
        pendingWaves.computeIfAbsent(GlobalPos.m_122643_(level.m_46472_(), pos), k -> new ArrayList<>()).add(wave);
    }

    /**
     * Picks a uniform point by adding a random fraction of each box extent to its minimum corner.
     */
    private static Vec3 randomPointIn(AABB area) {
        return new Vec3(
                area.f_82288_ + random.nextDouble() * area.m_82362_(),
                area.f_82289_ + random.nextDouble() * area.m_82376_(),
                area.f_82290_ + random.nextDouble() * area.m_82385_()
        );
    }

    // Falls back to the first sampled point when no sample lies inside the shape
    private static Vec3 randomPointInShape(Selection shape) {
        List<AABB> boxes = shape.getBoxes();
        Vec3 fallback = null;
        for (int i = 0; i < decodeInt(0xD58D12C4, 0x40C16D4F); i++) {
            // Boxes are chosen with equal odds regardless of their size, so small boxes receive
            // relatively more samples.
            AABB chosen = boxes.get(random.nextInt(boxes.size()));
            Vec3 candidate = randomPointIn(chosen);
            if (fallback == null) fallback = candidate;
            if (shape.containsPos(BlockPos.m_274446_(candidate))) return candidate;
        }
        return fallback;
    }

    private static WaveSegment buildWave(ServerLevel level, Vec3 start, int count) {
        Vec3 current = start;
        // nextInt(4) yields 0 to 3, giving 5 to 8 segments.
        int segments = 5 + random.nextInt(4);
        List<AABB> boxes = new ArrayList<>();

        for (int i = 0; i < segments; i++) {
            // Each step wanders up to ±0.75 horizontally and ±0.6 vertically from the previous
            // point.
            double nx = current.f_82479_ + (random.nextDouble() - 0.5) * 1.5;
            double ny = current.f_82480_ + (random.nextDouble() - 0.5) * 1.2;
            double nz = current.f_82481_ + (random.nextDouble() - 0.5) * 1.5;

            int particleSteps = decodeInt(0xD58D12C7, 0x4772DFA7);
            // The loop runs particleSteps + 1 times, placing particles at both ends of the segment
            // and evenly between them.
            for (int s = 0; s <= particleSteps; s++) {
                double t = (double) s / particleSteps;
                double px = current.f_82479_ + (nx - current.f_82479_) * t;
                double py = current.f_82480_ + (ny - current.f_82480_) * t;
                double pz = current.f_82481_ + (nz - current.f_82481_) * t;
                level.m_8767_((SimpleParticleType) ModParticles.WAVE_TRAIL.get(), px, py, pz, 1, 0.0, 0.0, 0.0, 0.0);
            }

            // Each damage box spans the segment and is inflated by 2 on every side.
            boxes.add(new AABB(current.f_82479_, current.f_82480_, current.f_82481_, nx, ny, nz).m_82400_(2.0));
            current = new Vec3(nx, ny, nz);
        }

        level.m_6263_(null, start.f_82479_, start.f_82480_, start.f_82481_, SoundEvents.f_12286_, SoundSource.BLOCKS, 0.5F, 1.8F);
        // The decoded count becomes the wave's tick lifetime.
        return new WaveSegment(boxes, count);
    }

    /**
     * Throws a checked exception without declaring it; the RuntimeException return type lets
     * callers write throw sneakyThrow(ex), which the compiler treats as ending the block.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A chain of damage boxes with a remaining tick count; the constructor keeps the given list
     * reference, and getBoxes returns that same list.
     */
    public static class WaveSegment {
        private final List<AABB> boxes;
        private int ticksLeft;

        public WaveSegment(List<AABB> boxes, int ticksLeft) {
            this.boxes = boxes;
            this.ticksLeft = ticksLeft;
        }

        public List<AABB> getBoxes() {
            return boxes;
        }

        public int getTicksLeft() {
            return ticksLeft;
        }

        /**
         * Only counts down; tickWaves decides when the wave expires.
         */
        public void tick() {
            ticksLeft--;
        }
    }
}
