/*
 * Runs a multiblock machine whose core checks a fixed block pattern around itself and, once
 * formed, throws, converts or rewrites blocks in a target zone on a timed pulse. serverTick first
 * advances deferred work (delayed wave shells, catalyst conversions, budgeted block edits), then
 * rechecks the structure every 15 ticks or tries to form it every 12, and only then handles
 * cooldown, hologram particles and the pulse countdown. Each pulse charges energy by zone volume
 * in doSeismicPulse and hands off to the routine for the current bounceMode. Settings, inventory
 * and counters are saved to NBT and sent to clients through setChangedAndSync. The menu reads 27
 * ints through containerData, while the client side only drives animations, a laser timer and
 * sounds.
 */
package com.solrelix.block.entity;

import com.solrelix.client.sound.MechanismSoundManager;
import com.solrelix.energy.ModEnergyStorage;
import com.solrelix.init.ModBlockEntities;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.init.ModSounds;
import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.menu.SeismicGeneratorMenu;
import com.solrelix.util.AabbParticles;
import com.solrelix.util.IHologramColored;
import com.solrelix.util.IMechanismSoundSource;
import com.solrelix.util.IMultiblockMaster;
import com.solrelix.util.OverloadExplosionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SeismicGeneratorBlockEntity extends BlockEntity implements IMultiblockMaster, MenuProvider, IHologramColored, GeoBlockEntity, IMechanismSoundSource {

    /**
     * CAPACITY also sets the automatic restart threshold: 40% of 100_000 is 40_000 stored energy.
     */
    public static final int CAPACITY = 100_000;
    public static final int MAX_TRANSFER = 500;
    /**
     * Set to 100 after a collapse or an unpaid pulse. It only counts down while the structure is
     * complete, because the decrement sits after the incomplete-structure return in serverTick.
     * While it is above zero, receiveEnergyDirect accepts nothing and automatic restart waits.
     */
    private int cooldownTicks = 0;
    /**
     * Raised by a collapse of an active structure and by a pulse that cannot be paid. It feeds the
     * explosion chance roll, the instability tick and the forced explosion in m_7651_.
     */
    private int overloadCount = 0;
    /**
     * Set by a collapse or an unpaid pulse. Cleared by setActive(true) or by the automatic restart
     * in serverTick. While set, receiveEnergyDirect caps each insert at 10.
     */
    private boolean emergencyShutdown = false;
    /**
     * Chooses which check serverTick runs: formation every 12 ticks while false, integrity every
     * 15 ticks while true. It is saved to NBT, so a loaded core resumes integrity checks without
     * re-forming.
     */
    private boolean isStructureComplete = false;
    /**
     * Written by validateTopology when the port position holds a SingularityPortBlockEntity, and
     * cleared by unlinkPort on collapse.
     */
    private BlockPos linkedPortPos = null;

    // Client-side synced hologram colors
    private int hologramColorStart = 0x00FFFF; // cyan default
    private int hologramColorMid   = 0xFFFF00; // yellow default
    private int hologramColorEnd   = 0xFF00FF; // magenta default

    /**
     * Each setter marks the entity dirty and sends a block update, so the next projector particle
     * burst in serverTick and the client both see the new colour.
     */
    @Override public void setHologramColorStart(int rgb) { this.hologramColorStart = rgb; setChangedAndSync(); }
    @Override public void setHologramColorEnd(int rgb)   { this.hologramColorEnd   = rgb; setChangedAndSync(); }
    @Override public void setHologramColorMid(int rgb)   { this.hologramColorMid   = rgb; setChangedAndSync(); }
    @Override public int getHologramColorMid()          { return hologramColorMid; }
    @Override public int getHologramColorStart() { return hologramColorStart; }
    @Override public int getHologramColorEnd()   { return hologramColorEnd; }

    /**
     * Every energy change from the storage calls back into setChangedAndSync, so stored energy
     * reaches clients without an explicit call here.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(CAPACITY, MAX_TRANSFER, this::setChangedAndSync);
    /**
     * A pulse needs active, a complete structure and, in marker mode, a marker in slot 0. Changing
     * it through setActive also plays a sound, clears the emergency flag or the vortex orbits, and
     * clamps the countdown.
     */
    private boolean active = false;

    // Pulse system — energy is consumed once per pulse (not continuously). Larger zone = higher cost per pulse.
    private int pulseInterval = 100;
    /**
     * Counts down one per active tick. When it is already 0 the pulse fires and the countdown
     * reloads, so with pulseInterval 100 pulses are 101 ticks apart (100 decrements plus the
     * firing tick).
     */
    private int pulseCountdown = 0;

    // Tunable throw parameters
    private float bounceHeight = 0.8f;

    // Layer mode tunables (used when marker zone is disabled)
    private boolean useMarkerZone = true;
    /**
     * Both layer extents are clamped to at least 1 by setLayerDimensions. They widen the structure
     * envelope along world X and Z in computeEffectZone, whatever the core's facing.
     */
    private int layerWidth = 5;     // expand N blocks left+right
    private int layerLength = 5;    // expand N blocks front+back
    private int layerHeight = 3;    // height of target layer starting one block below the core (negative = downwards)

    // Bounce mode — effect applied when the pulse launches
    public static final int BOUNCE_MODE_FLAT = 0;
    /**
     * setBounceMode wraps every value modulo 8, so these eight constants are the only values
     * bounceMode holds.
     */
    public static final int BOUNCE_MODE_FROM_CENTER = 1;
    public static final int BOUNCE_MODE_DIRECTIONAL = 2;
    public static final int BOUNCE_MODE_VORTEX = 3;
    public static final int BOUNCE_MODE_RESONANCE = 4;
    public static final int BOUNCE_MODE_ECHO = 5;
    public static final int BOUNCE_MODE_DENSITY_INVERSION = 6;
    public static final int BOUNCE_MODE_TECTONIC_SHIFT = 7;
    private int bounceMode = BOUNCE_MODE_FLAT;

    // Mode-specific tuning
    private int waveDirection = Direction.NORTH.ordinal(); // Directional + Tectonic Shift axis
    /**
     * Shell n waits n × this many ticks. With 5, shell 1 is queued at 5, counted down to 0 over
     * five ticks and launched on the sixth tick after the pulse. Shell 2 launches on the eleventh.
     */
    private int waveStepInterval = 5;  // ticks between each shell of directional wave
    private float vortexSpeed = 0.35f; // orbit speed
    private boolean vortexContainment = true; // Vortex: true = objects circle/orbit, false = pushed outward (tornado)

    /**
     * One group of positions sharing a shell index, launched together. zone and dir are kept so
     * that, at launch time, living entities are matched against the same shell formula that
     * grouped the blocks.
     */
    private static final class WaveStep {
        int shellIndex;
        int ticksRemaining;
        AABB zone;
        Direction dir;
        final List<BlockPos> blocks = new ArrayList<>();
    }
    /**
     * Shells with a delay wait here and are counted down at the start of each server tick. The
     * list is held in memory only and is not written to NBT.
     */
    private final List<WaveStep> activeWaveSteps = new ArrayList<>();

    /**
     * Holds what a launched falling block should become, plus the last place its entity was seen.
     * lastKnownPos starts as the launch position.
     */
    private static final class PendingCatalyst {
        BlockState catalystState;
        BlockPos lastKnownPos;
    }
    /**
     * Keyed by the falling entity's UUID, so processCatalystConversions can find the entity again
     * each tick until it is gone.
     */
    private final Map<UUID, PendingCatalyst> pendingCatalystConversions = new HashMap<>();

    // Tectonic Shift: distance to shift the entire zone
    private int tectonicDistance = 5;

    // Resonance: per-block wave state for multi-hit shattering (no per-block falling entities — only a slam FX)
    private int resonanceHits = 5;
    // Chain used when no custom resonance chain is configured
    private static final Block[] DEFAULT_RESONANCE_CHAIN = { Blocks.f_50652_, Blocks.f_49994_, Blocks.f_49992_, Blocks.f_49991_ };
    /**
     * lastBlock detects a position whose block was changed by anything other than this chain.
     * exposure counts hits at the current stage. stage indexes the chain, with 0 meaning the first
     * target.
     */
    private static final class ResonanceState { Block lastBlock; int exposure; int stage; }
    /**
     * Entries are created by the first Resonance hit at a position and kept across pulses. The map
     * is not written to NBT.
     */
    private final Map<BlockPos, ResonanceState> resonanceExposure = new HashMap<>();

    // Vortex: per-object orbit state
    private static final class VortexOrbit { double radius; double angle; }
    /**
     * Keyed by falling-block UUID. sustainVortex prunes entries whose entity it did not find that
     * tick, and setActive(false) clears the map.
     */
    private final Map<UUID, VortexOrbit> vortexOrbits = new HashMap<>();

    // Echo: recorded area snapshot, restored on later pulses
    private StructureTemplate echoSnapshot = null;
    /**
     * Min corner of the zone the snapshot was recorded from. doEchoPulse records again when the
     * current zone's min corner differs.
     */
    private BlockPos echoOrigin = null;
    public boolean hasEchoSnapshot() { return echoSnapshot != null; }
    /**
     * Clearing both fields makes the next Echo pulse record a fresh snapshot instead of restoring.
     */
    public void resetEchoSnapshot() { echoSnapshot = null; echoOrigin = null; setChangedAndSync(); }

    // Budgeted work queue — spreads large block edits (Density Inversion, Tectonic Shift) across N ticks.
    // op.action is called with (serverLevel, blockPos) instead of capturing level/blockPos in the lambda.
    private static final int BLOCKS_PER_TICK_BUDGET = 1024;
    /**
     * One deferred block edit over a zone. positions is consumed across ticks, action runs per
     * position, and onComplete runs once after the last position. The two counters only feed
     * getBudgetedOpProgress.
     */
    private static final class BudgetedOperation {
        Iterator<BlockPos> positions;
        BiConsumer<ServerLevel, BlockPos> action;
        Runnable onComplete;
        int totalPositions;
        int processedPositions;
    }
    /**
     * doSeismicPulse skips Density Inversion and Tectonic Shift pulses while this list is
     * non-empty, so normally at most one such operation is queued.
     */
    private final List<BudgetedOperation> activeBudgetedOps = new ArrayList<>();

    // Returns -1 if no operation is running, 0.0–1.0 while running
    public float getBudgetedOpProgress() {
        // Reports only the first queued operation, for example 2048 of 4096 positions done gives
        // 0.5. An operation with no positions reads as finished.
        if (activeBudgetedOps.isEmpty()) return -1f;
        BudgetedOperation op = activeBudgetedOps.get(0);
        return op.totalPositions <= 0 ? 1f : (float) op.processedPositions / op.totalPositions;
    }

    /**
     * Each queued operation gets its own budget of 1024 positions per call; the budget is not
     * shared across operations. An 8000-position zone takes 7 full ticks (7168) plus 832 on the
     * eighth, and finishes on that same tick.
     */
    private void processBudgetedOps(ServerLevel level) {
        if (activeBudgetedOps.isEmpty()) return;
        Iterator<BudgetedOperation> opIt = activeBudgetedOps.iterator();
        while (opIt.hasNext()) {
            BudgetedOperation op = opIt.next();
            int processed = 0;
            while (processed < BLOCKS_PER_TICK_BUDGET && op.positions.hasNext()) {
                BlockPos pos = op.positions.next();
                op.action.accept(level, pos);
                processed++;
                op.processedPositions++;
            }
            // Completion is checked in the same call that consumed the last position, so
            // onComplete runs and the sync is sent without waiting an extra tick.
            if (!op.positions.hasNext()) {
                if (op.onComplete != null) op.onComplete.run();
                opIt.remove();
                setChangedAndSync();
            }
        }
    }

    // Inventory layout
    // Slot 0: Quantum Marker (zone selector)
    // Slot 1: Potion stack applied to entities hit by a pulse (optional, single slot)
    // Slots 2–6: Module slots (any order)
    // Slot 7: Catalyst / Block Reference — affected blocks turn into it
    // Slots 8–12: Optional custom Resonance chain.
    //   Only used when bounceMode == RESONANCE. If slot 8 is empty, DEFAULT_RESONANCE_CHAIN is used instead.
    private static final int SLOT_MARKER = 0;
    private static final int SLOT_POTION = 1;
    private static final int SLOT_CATALYST = 7;
    private static final int SLOT_RESONANCE_CHAIN_START = 8;
    private static final int RESONANCE_CHAIN_SLOTS = 5;
    /**
     * Slots 0 to 12. m_142466_ grows inventories saved with fewer slots up to this size.
     */
    private static final int INVENTORY_SIZE = 13;

    /**
     * Any slot change, whether from the menu or from an automation handler through the capability,
     * marks the entity dirty and syncs it to clients.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(INVENTORY_SIZE) {
        @Override
        protected void onContentsChanged(int slot) {
            setChangedAndSync();
        }
    };

    /**
     * Returns the live handler, not a copy, so callers' edits fire onContentsChanged and sync.
     */
    public ItemStackHandler getInventory() {
        return inventory;
    }

    /**
     * Only slots 2 to 6 count, in any order. A second copy of the same module adds nothing.
     */
    public boolean hasModule(Item moduleItem) {
        for (int i = 2; i <= 6; i++) {
            if (inventory.getStackInSlot(i).m_150930_(moduleItem)) return true;
        }
        return false;
    }

    /**
     * Values are plain ints. bounceHeight travels as its raw float bits at index 7, and indexes 25
     * and 26 carry energy and estimated cost shifted right by 16. With 100_000 stored, index 25
     * reads 1.
     */
    private final ContainerData containerData = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored();
                case 1 -> energyStorage.getMaxEnergyStored();
                case 2 -> active ? 1 : 0;
                case 3 -> getMarkerStack().m_41619_() ? 0 : 1;
                case 4 -> cooldownTicks;
                case 5 -> emergencyShutdown ? 1 : 0;
                case 6 -> pulseInterval;
                case 7 -> Float.floatToIntBits(bounceHeight);
                case 8 -> useMarkerZone ? 1 : 0;
                case 9 -> layerWidth;
                case 10 -> layerLength;
                case 11 -> layerHeight;
                case 12 -> pulseCountdown;
                // Worked out on every read, including the zone lookup and the slot checks in
                // computePulseCost.
                case 13 -> getEstimatedPulseCost();
                case 14 -> bounceMode;
                case 15 -> waveDirection;
                case 16 -> waveStepInterval;
                case 17 -> resonanceHits;
                case 18 -> vortexContainment ? 1 : 0;
                case 19 -> tectonicDistance;
                case 20 -> overloadCount;
                case 21 -> Math.round(getNextExplosionChance());
                case 22 -> hologramColorStart;
                case 23 -> hologramColorEnd;
                case 24 -> hologramColorMid;
                case 25 -> energyStorage.getEnergyStored() >> 16;
                case 26 -> getEstimatedPulseCost() >> 16;
                default -> 0;
            };
        }

        // Only indexes 0, 2, 17 and 18 can be written; others are ignored. Index 2 sets the field
        // directly, so unlike setActive it plays no sound, leaves emergencyShutdown as is and
        // sends no sync.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> energyStorage.setEnergy(value);
                case 2 -> active = value != 0;
                case 17 -> resonanceHits = value;
                case 18 -> vortexContainment = value != 0;
            }
        }

        @Override
        public int m_6499_() {
            // Must stay one above the highest index read in m_6413_, which is 26.
            return 27;
        }
    };

    public ContainerData getContainerData() {
        return containerData;
    }

    public SeismicGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SEISMIC_GENERATOR.get(), pos, state);
    }

    /**
     * Clamped to at least 1. A countdown already running keeps its old value until it next
     * reloads; only setActive(true) clamps it to the new interval.
     */
    public void setPulseInterval(int value) {
        pulseInterval = Math.max(1, value);
        setChangedAndSync();
    }

    /**
     * Not clamped. Wave launches set each thrown block's vertical speed to this value and living
     * entities' to 1.45 times it.
     */
    public void setBounceHeight(float value) {
        bounceHeight = value;
        setChangedAndSync();
    }

    public void setUseMarkerZone(boolean value) {
        useMarkerZone = value;
        setChangedAndSync();
    }

    /**
     * Width and length are clamped to at least 1. Height keeps its sign, so a negative value
     * selects a layer below the base row (see computeEffectZone).
     */
    public void setLayerDimensions(int width, int length, int height) {
        layerWidth = Math.max(1, width);
        layerLength = Math.max(1, length);
        layerHeight = height;
        setChangedAndSync();
    }

    public int getPulseInterval() { return pulseInterval; }
    public float getBounceHeight() { return bounceHeight; }
    public boolean isUseMarkerZone() { return useMarkerZone; }
    public int getLayerWidth() { return layerWidth; }
    public int getLayerLength() { return layerLength; }
    public int getLayerHeight() { return layerHeight; }

    public void setBounceMode(int value) {
        // positive modulo — never goes negative
        this.bounceMode = ((value % 8) + 8) % 8;
        setChangedAndSync();
    }
    public void setWaveDirection(int value) {
        // The result indexes Direction.values() in doSeismicPulse and doTectonicShiftPulse, so it
        // has to stay in 0 to 5.
        this.waveDirection = ((value % 6) + 6) % 6;
        setChangedAndSync();
    }
    /**
     * Clamped to at least 1, so the per-shell delay in doSeismicPulse never collapses to zero even
     * without its own Math.max.
     */
    public void setWaveStepInterval(int value) {
        this.waveStepInterval = Math.max(1, value);
        setChangedAndSync();
    }
    /**
     * Not clamped. sustainVortex divides it by the orbit radius to get radians per tick, and
     * applyVortexVelocity multiplies it by a unit tangent.
     */
    public void setVortexSpeed(float value) {
        this.vortexSpeed = value;
        setChangedAndSync();
    }
    public int getBounceMode() { return bounceMode; }
    public int getWaveDirection() { return waveDirection; }
    public int getWaveStepInterval() { return waveStepInterval; }
    public float getVortexSpeed() { return vortexSpeed; }

    /**
     * Clamped to at least 1. A distance at or above the zone's size along the shift axis turns
     * every non-envelope position in the zone to air.
     */
    public void setTectonicDistance(int value) {
        tectonicDistance = Math.max(1, value);
        setChangedAndSync();
    }
    public int getTectonicDistance() { return tectonicDistance; }

    /**
     * Goes through setBounceMode, so from 7 it wraps back to 0.
     */
    public void cycleBounceMode() {
        setBounceMode(bounceMode + 1);
    }

    /**
     * Clamped to at least 1, so every hit counts toward a stage.
     */
    public void setResonanceHits(int value) {
        resonanceHits = Math.max(1, value);
        setChangedAndSync();
    }
    public int getResonanceHits() { return resonanceHits; }

    // Overload counter — drives the explosion chance
    @Override
    public int getOverloadCount() { return overloadCount; }
    /**
     * Sets the counter without marking the entity dirty or syncing it.
     */
    @Override
    public void setOverloadCount(int count) { this.overloadCount = count; }

    /**
     * Depends only on overloadCount. Index 21 of containerData rounds it to an int.
     */
    public float getNextExplosionChance() {
        return OverloadExplosionManager.computeExplosionChance(overloadCount);
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Rings and blast run on separate controllers, so the spin ramp and the charge/strike cycle
     * animate independently. Only the blast controller accepts the triggered blast_strike started
     * in m_7531_.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "rings_controller", 0, this::ringsPredicate));
        controllers.add(new AnimationController<>(this, "blast_controller", 0, this::blastPredicate)
                .receiveTriggeredAnimations()
                .triggerableAnim("blast_strike", RawAnimation.begin().thenPlay("blast_strike")));
    }

    // Spin ramp: 40 ticks to go from 0→1 when activating, 1→0 when deactivating
    private boolean lastSpinState = false;
    /**
     * Game time of the last spin state change. ringsPredicate measures its 40-tick ramp from here.
     */
    private long spinToggleGameTime = 0;
    private static final int SPIN_RAMP_TICKS = 40;

    /**
     * Ramps speed linearly over SPIN_RAMP_TICKS after each change. Twenty ticks after activation,
     * rampT is 0.5 and speed is 0.5. After deactivation, speed falls from 1 to 0 over the same 40
     * ticks. The looping rings animation is set only on the switch to spinning.
     */
    private PlayState ringsPredicate(AnimationState<SeismicGeneratorBlockEntity> event) {
        boolean shouldSpin = isActive() && isStructureComplete();
        // With no level, game time reads as 0.
        long gameTime = f_58857_ != null ? f_58857_.m_46467_() : 0;
        long elapsed = gameTime - spinToggleGameTime;
        float rampT = Math.min(1f, (float) elapsed / SPIN_RAMP_TICKS);
        float speed = shouldSpin ? rampT : (1f - rampT);
        // Speeds of 0.01 or below are not applied, so the controller keeps its previous speed
        // until it stops.
        if (speed > 0.01f) {
            event.getController().setAnimationSpeed(speed);
        }
        if (shouldSpin != lastSpinState) {
            lastSpinState = shouldSpin;
            spinToggleGameTime = gameTime;
            if (shouldSpin) {
                event.getController().setAnimation(RawAnimation.begin().thenLoop("rings"));
            }
        }
        // Stops only once spinning is off and the fade-out has fallen to 0.01 or below, so the
        // rings coast down rather than halt.
        if (!shouldSpin && !(speed > 0.01f)) return PlayState.STOP;
        return PlayState.CONTINUE;
    }

    // Blast charging: plays blast_charge stretched over the pulse interval,
    // resets when not active; triggered animation (blast_strike) overrides during pulse
    private boolean blastChargeStarted = false;
    /**
     * The charge animation is scaled against 30 ticks. With pulseInterval 100 the speed is 30 /
     * 100 = 0.3, stretching it across the whole interval.
     */
    private static final float BLAST_CHARGE_TICKS = 30f;

    private PlayState blastPredicate(AnimationState<SeismicGeneratorBlockEntity> event) {
        if (!isActive() || !isStructureComplete()) {
            // Clearing the flag makes the next activation restart blast_charge from the beginning.
            blastChargeStarted = false;
            return PlayState.STOP;
        }
        // Triggered animation playing — let it finish
        if (event.getController().isPlayingTriggeredAnimation()) {
            // The strike plays at normal speed, whatever the charge scaling was.
            event.getController().setAnimationSpeed(1.0);
            return PlayState.CONTINUE;
        }
        // Time blast_charge to fill pulseInterval ticks
        float speed = BLAST_CHARGE_TICKS / Math.max(1, pulseInterval);
        event.getController().setAnimationSpeed(speed);
        if (!blastChargeStarted) {
            blastChargeStarted = true;
            event.getController().setAnimation(RawAnimation.begin().thenPlay("blast_charge"));
        }
        return PlayState.CONTINUE;
    }

    /**
     * A 128-block cube centred on the core, so the model and its effects stay in the render bounds
     * while the core block itself is off screen.
     */
    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(
                f_58858_.m_123341_() - 64, f_58858_.m_123342_() - 64, f_58858_.m_123343_() - 64,
                f_58858_.m_123341_() + 64, f_58858_.m_123342_() + 64, f_58858_.m_123343_() + 64);
    }

    // Client-only: ticks down the laser/white effect timer (20 ticks when blast fires)
    private int clientLaserActiveTicks = 0;
    /**
     * Read by the renderer. It is 20 right after a pulse and reaches 0 after 20 client ticks.
     */
    public int getClientLaserActiveTicks() { return clientLaserActiveTicks; }

    /**
     * Id 1 is the block event doSeismicPulse sends with m_7696_. Both sides return true for it,
     * but only the client plays blast_strike, resets the charge flag and starts the 20-tick laser
     * timer.
     */
    @Override
    public boolean m_7531_(int id, int type) {
        if (id == 1) {
            if (f_58857_ != null && f_58857_.f_46443_) {
                triggerAnim("blast_controller", "blast_strike");
                blastChargeStarted = false; // allow predicate to immediately restart blast_charge when strike finishes
                clientLaserActiveTicks = 20; // white stem lasts 20 ticks after each pulse
            }
            return true;
        }
        return super.m_7531_(id, type);
    }

    // PATTERN offsets are local to the core: right / up / back, rotated by the core's facing (see getRelativePos).
    // Core [0,0,0], port at [0,0,6]. The envelope below bounds every structure part.
    private static final int ENVELOPE_MIN_R = -3, ENVELOPE_MAX_R = 3;
    private static final int ENVELOPE_MIN_U = -1, ENVELOPE_MAX_U = 7;
    /**
     * The envelope spans 7 × 9 × 8 = 504 cells, the core included. validateTopology checks every
     * cell, and each pulse mode skips positions inside it.
     */
    private static final int ENVELOPE_MIN_B = -1, ENVELOPE_MAX_B = 6;

    /**
     * Rotates two opposite corners, then takes min and max per axis and adds 1 so the box covers
     * whole blocks. For a core facing NORTH at (0,64,0), the corners are (-3,63,-1) and (3,71,6),
     * giving X -3..4, Y 63..72 and Z -1..7.
     */
    private AABB getStructureEnvelopeBox() {
        Direction facing = m_58900_().m_61143_(BlockStateProperties.f_61374_);
        BlockPos corePos = this.f_58858_;
        BlockPos posA = getRelativePos(corePos, facing, new StructurePart(ENVELOPE_MIN_R, ENVELOPE_MIN_U, ENVELOPE_MIN_B, null));
        BlockPos posB = getRelativePos(corePos, facing, new StructurePart(ENVELOPE_MAX_R, ENVELOPE_MAX_U, ENVELOPE_MAX_B, null));
        double minX = Math.min(posA.m_123341_(), posB.m_123341_());
        double minY = Math.min(posA.m_123342_(), posB.m_123342_());
        double minZ = Math.min(posA.m_123343_(), posB.m_123343_());
        double maxX = Math.max(posA.m_123341_(), posB.m_123341_()) + 1;
        double maxY = Math.max(posA.m_123342_(), posB.m_123342_()) + 1;
        double maxZ = Math.max(posA.m_123343_(), posB.m_123343_()) + 1;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Offsets are local to the core. expectedBlock is null only for positions used as offsets,
     * such as the envelope corners and the gap checks.
     */
    public record StructurePart(int right, int up, int back, Block expectedBlock) {}
    
    /**
     * validateTopology needs every entry to match exactly. The single SINGULARITY_PORT entry is
     * the one whose position becomes linkedPortPos.
     */
    public static final List<StructurePart> PATTERN = List.of(
        // === Port ===
        new StructurePart(0, 0, 6, ModBlocks.SINGULARITY_PORT.get()),

        // === Platform y=-1 ===
        // Front row
        new StructurePart(-1, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(1, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        // Floor around core
        new StructurePart(-1, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(1, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
        // Wings
        new StructurePart(-3, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-2, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-1, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(1, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(2, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-2, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(2, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, -1, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-2, -1, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(2, -1, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, -1, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, -1, 4, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-2, -1, 4, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(2, -1, 4, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, -1, 4, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, -1, 5, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-2, -1, 5, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-1, -1, 5, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, -1, 5, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(1, -1, 5, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(2, -1, 5, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, -1, 5, ModBlocks.STRUCTURAL_CHASSIS.get()),
        // Rear row — full width
        new StructurePart(-3, -1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-2, -1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-1, -1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, -1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(1, -1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(2, -1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, -1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),

        // === Side pillars ===
        new StructurePart(-3, 0, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 0, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 0, 4, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 1, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 3, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 4, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 5, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 6, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-3, 7, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 0, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 0, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 0, 4, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 1, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 3, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 4, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 5, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 6, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(3, 7, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),

        // === Tall chassis around the port — back=6 ===
        new StructurePart(-1, 0, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(1, 0, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, 1, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, 2, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, 3, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, 4, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, 5, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, 6, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, 7, 6, ModBlocks.STRUCTURAL_CHASSIS.get()),

        // === Induction coils ===
        new StructurePart(0, 3, 2, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 5, 2, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 7, 2, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 2, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 3, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 4, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 5, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 6, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 7, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 3, 4, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 4, 4, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 5, 4, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 6, 4, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 7, 4, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(-1, 3, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(-1, 4, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(-1, 5, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(-1, 6, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(-1, 7, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(1, 3, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(1, 4, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(1, 5, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(1, 6, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(1, 7, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(-2, 7, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(2, 7, 3, ModBlocks.INDUCTION_COIL.get()),
        new StructurePart(0, 7, 5, ModBlocks.INDUCTION_COIL.get()),

        // === Pulse focusers ===
        new StructurePart(-1, 4, 2, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(0, 4, 2, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(1, 4, 2, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(-1, 6, 2, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(0, 6, 2, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(1, 6, 2, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(-2, 4, 3, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(2, 4, 3, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(-2, 6, 3, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(2, 6, 3, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(-1, 4, 4, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(1, 4, 4, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(-1, 6, 4, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(1, 6, 4, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(0, 4, 5, ModBlocks.PULSE_FOCUSER.get()),
        new StructurePart(0, 6, 5, ModBlocks.PULSE_FOCUSER.get()),

        // === Centre floor under the coil column ===
        new StructurePart(-1, -1, 2, Blocks.f_50090_), new StructurePart(0, -1, 2, Blocks.f_50090_),
        new StructurePart(1, -1, 2, Blocks.f_50090_), new StructurePart(-1, -1, 3, Blocks.f_50090_),
        new StructurePart(0, -1, 3, Blocks.f_50090_), new StructurePart(1, -1, 3, Blocks.f_50090_),
        new StructurePart(-1, -1, 4, Blocks.f_50090_), new StructurePart(0, -1, 4, Blocks.f_50090_),
        new StructurePart(1, -1, 4, Blocks.f_50090_)
    );

    /**
     * Looks up a state property named "hidden" on the block. Blocks without a boolean property by
     * that name are left unchanged, so some pattern positions may not be hidden at all.
     */
    private void setHiddenState(ServerLevel level, BlockPos pos, boolean hidden) {
        BlockState state = level.m_8055_(pos);
        Property<?> property = state.m_60734_().m_49965_().m_61081_("hidden");
        if (property instanceof BooleanProperty prop) {
            BlockState newState = state.m_61124_(prop, hidden);
            // Flag 3: notify neighbours and send the change to clients
            level.m_7731_(pos, newState, 3);
            // Sends the same block update used by setChangedAndSync, with the old and new state,
            // so clients redraw the changed state.
            level.m_7260_(pos, state, newState, 3);
        }
    }

    /**
     * Called once, when formation succeeds. Parts stay in the world with only their hidden state
     * changed.
     */
    public void hideStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            setHiddenState(level, getRelativePos(corePos, facing, part), true);
        }   
    }

    /**
     * Called on collapse, after a failed integrity check, so all pattern positions are made
     * visible again.
     */
    public void showStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            setHiddenState(level, getRelativePos(corePos, facing, part), false);
        }
    }

    /**
     * Maps (right, up, back) to world offsets for the four horizontal facings; any other facing
     * leaves x and z at 0. For EAST, the part (1, 0, 6) maps to x = -6, z = 1, so the port sits
     * six blocks west of the core.
     */
    public BlockPos getRelativePos(BlockPos corePos, Direction facing, StructurePart part) {
        int x = 0, z = 0;
        switch (facing) {
            case NORTH -> { x = part.right(); z = part.back(); } // right = X+ (East), back = Z+ (South)
            case SOUTH -> { x = -part.right(); z = -part.back(); } // right = X- (West), back = Z- (North)
            case WEST -> { x = part.back(); z = -part.right(); } // right = Z- (North), back = X+ (East)
            case EAST -> { x = -part.back(); z = part.right(); } // right = Z+ (South), back = X- (West)
        }
        return corePos.m_7918_(x, part.up(), z);
    }

    
    /**
     * Runs two passes, and both must pass. First, every PATTERN entry must hold exactly its block.
     * Second, every other envelope cell except the core must be air above u = 1, or air or one of
     * three allowed blocks at u ≤ 1. On success it also links the port, and because integrity
     * checks call it every 15 ticks, that link is refreshed each time.
     */
    public boolean validateTopology(ServerLevel level, BlockPos corePos) {
        Direction facing = m_58900_().m_61143_(BlockStateProperties.f_61374_);
        BlockPos foundPortPos = null;

        // Check expected blocks
        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            // Returns on the first mismatch, before any linking happens.
            if (level.m_8055_(targetPos).m_60734_() != part.expectedBlock()) {
                return false;
            }
            if (part.expectedBlock() == ModBlocks.SINGULARITY_PORT.get()) {
                foundPortPos = targetPos;
            }
        }

        // Check empty space to ensure no weird blocks inside the multiblock bounding box (allow redstone components embedded in the structural gaps)
        for (int r = ENVELOPE_MIN_R; r <= ENVELOPE_MAX_R; r++) {
            for (int u = ENVELOPE_MIN_U; u <= ENVELOPE_MAX_U; u++) {
                for (int b = ENVELOPE_MIN_B; b <= ENVELOPE_MAX_B; b++) {
                    // The core holds this generator's own block and is not in PATTERN, so it is
                    // skipped rather than required to be air.
                    if (r == 0 && u == 0 && b == 0) continue; // Core block
                    boolean isStructurePart = false;
                    // Scans PATTERN linearly for each of the 504 envelope cells to tell pattern
                    // positions from gaps.
                    for (StructurePart part : PATTERN) {
                        if (part.right() == r && part.up() == u && part.back() == b) {
                            isStructurePart = true;
                            break;
                        }
                    }
                    if (!isStructurePart) {
                        StructurePart checkSpace = new StructurePart(r, u, b, null);
                        BlockPos airCheckPos = getRelativePos(corePos, facing, checkSpace);
                        BlockState blockState = level.m_8055_(airCheckPos);
                        // Y ≥ 2: must be air
                        // Y ≤ 1 gaps: air or redstone components
                        if (u >= 2) {
                            if (!blockState.m_60795_()) return false;
                        } else {
                            boolean isAllowedRedstone = blockState.m_60713_(Blocks.f_50088_)
                                                     || blockState.m_60713_(Blocks.f_50328_)
                                                     || blockState.m_60713_(Blocks.f_50146_);
                            if (!blockState.m_60795_() && !isAllowedRedstone) return false;
                        }
                    }
                }
            }
        }
        
        // If the port position holds no SingularityPortBlockEntity, the structure still counts as
        // valid and linkedPortPos is left as it was.
        if (foundPortPos != null) {
            BlockEntity be = level.m_7702_(foundPortPos);
            if (be instanceof SingularityPortBlockEntity port) {
                port.setMasterPos(corePos);
                this.linkedPortPos = foundPortPos;
            }
        }
        
        return true;
    }

    /**
     * The port is told to forget its master only if its block entity is still there. The stored
     * position is cleared in either case.
     */
    public void unlinkPort(ServerLevel level) {
        if (this.linkedPortPos != null) {
            BlockEntity be = level.m_7702_(this.linkedPortPos);
            if (be instanceof SingularityPortBlockEntity port) {
                port.setMasterPos(null);
            }
            this.linkedPortPos = null;
        }
    }

    /**
     * Set only by onChunkUnloaded. m_7651_ reads it to tell an unload from a real removal.
     */
    private boolean isUnloading = false;

    @Override
    public void onChunkUnloaded() {
        isUnloading = true;
        super.onChunkUnloaded();
    }

    // Client-side: sound state machine
    public static void clientTick(Level level, BlockPos pos, BlockState state, SeismicGeneratorBlockEntity be) {
        // Laser timer counts down once per client tick
        if (be.clientLaserActiveTicks > 0) be.clientLaserActiveTicks--;
        // The sound manager gets this entity through IMechanismSoundSource and decides each client
        // tick what should play.
        MechanismSoundManager.tick(be);
    }

    /**
     * Order matters. Rifts, wave shells, catalyst conversions and budgeted edits run before
     * validation and before any guard, so queued work finishes even after a collapse or shutdown.
     * After that come the integrity or formation check, cooldown, hologram, the active and marker
     * guards, instability, vortex sustain and the pulse countdown.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, SeismicGeneratorBlockEntity be) {
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) return;

        // Tick any active rifts around this core
        OverloadExplosionManager.tickActiveRifts(serverLevel, pos);

        be.processWaveSteps(serverLevel);
        be.processCatalystConversions(serverLevel);
        be.processBudgetedOps(serverLevel);

        // Real-time structure validation (runs whether active or not)
        if (be.isStructureComplete && level.m_46467_() % 15 == 0) {
            if (!be.validateTopology(serverLevel, pos)) {
                // Structure broke
                Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                be.showStructureBlocks(serverLevel, pos, facing);
                be.isStructureComplete = false;
                boolean wasActive = be.active;
                // A collapse wipes stored energy and starts a 100-tick cooldown. That cooldown
                // only counts down after the structure forms again, because the decrement sits
                // after the incomplete-structure return.
                be.energyStorage.setEnergy(0);
                be.active = false;
                be.emergencyShutdown = true;
                be.cooldownTicks = 100; // 5 seconds of assembly delay
                be.unlinkPort(serverLevel);
                // Force a block update for clients
                level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
                be.setChangedAndSync();

                // Sudden collapse of an active structure = overload event
                if (wasActive) {
                    be.overloadCount++;
                    OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount);
                }
            }
        }

        // Automatic restart after an emergency shutdown (marker with both points, router module installed, energy >= 40%)
        ItemStack marker = be.getMarkerStack();
        // Runs before the structure guard, so the flag can come back on while the structure is
        // still incomplete, but pulses wait until it forms. Both marker points are required even
        // in layer mode.
        if (!be.active && !marker.m_41619_() && be.emergencyShutdown && be.cooldownTicks == 0) {
            BlockPos pA = QuantumMarkerItem.getPointA(marker);
            BlockPos pB = QuantumMarkerItem.getPointB(marker);
            if (pA != null && pB != null) {
                // With the 100_000 capacity this is 40_000.
                int minEnergy = (int)(be.energyStorage.getMaxEnergyStored() * 0.4);
                if (be.energyStorage.getEnergyStored() >= minEnergy && be.hasModule(ModItems.MODULE_OPERATOR_ROUTER.get())) {
                    be.active = true;
                    be.emergencyShutdown = false;
                    be.setChangedAndSync();
                }
            }
        }

        // Formation check (only if not already complete)
        if (!be.isStructureComplete && level.m_46467_() % 12 == 0) {
            if (be.validateTopology(serverLevel, pos)) {
                be.isStructureComplete = true;
                // Hide the physical blocks without breaking them: they stay in the world but are rendered invisible.
                Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                be.hideStructureBlocks(serverLevel, pos, facing);
                be.setChangedAndSync();
            }
        }

        // Everything below needs a formed structure, including the cooldown countdown.
        if (!be.isStructureComplete) return;

        // Cooldown tick
        if (be.cooldownTicks > 0) {
            be.cooldownTicks--;
            be.setChangedAndSync();
        }

        // Periodic hologram rendering if Projector is installed
        if (be.hasModule(ModItems.MODULE_HOLO_PROJECTOR.get()) && level.m_46467_() % 5 == 0) {
            AABB zone = be.computeEffectZone();
            AabbParticles.spawnBoxParticles(serverLevel, zone, be.hologramColorStart, be.hologramColorMid, be.hologramColorEnd);
        }

        if (!be.active) return;

        // A marker missing one of its points gets past this check; doSeismicPulse then returns on
        // the null zone without charging.
        if (be.useMarkerZone && be.getMarkerStack().m_41619_()) {
            return; // marker zone selected but no marker → idle
        }

        // Overload instability tick
        OverloadExplosionManager.tickInstability(serverLevel, pos, be.computeEffectZone(),
                be.overloadCount, be.getEstimatedPulseCost(), true);

        // Tornado: sustain every tick — prevent ejection, keep objects circling
        if (be.bounceMode == BOUNCE_MODE_VORTEX && be.vortexContainment) {
            be.sustainVortex(serverLevel);
        }

        // Pulse countdown — energy consumed only when a pulse actually fires
        if (be.pulseCountdown > 0) {
            be.pulseCountdown--;
        } else {
            be.pulseCountdown = be.pulseInterval;
            be.doSeismicPulse(serverLevel);
        }
    }

    /**
     * Returns without charging when there is no zone, or when an Inversion or Tectonic operation
     * is still queued. Otherwise it takes the full cost up front; an unpaid pulse counts as an
     * overload. Only a paid pulse sends the strike event and sound, then dispatches by mode; the
     * wave-style modes fall through to shell grouping below.
     */
    private void doSeismicPulse(ServerLevel level) {
        AABB zone = computeEffectZone();
        if (zone == null) return;
        // If a budgeted operation is already running (Inversion / Tectonic Shift), skip this pulse tick
        if ((bounceMode == BOUNCE_MODE_DENSITY_INVERSION || bounceMode == BOUNCE_MODE_TECTONIC_SHIFT)
                && !activeBudgetedOps.isEmpty()) return;
        int cost = computePulseCost(zone);
        if (!energyStorage.consume(cost, false)) {
            // Pulse without sufficient energy = overload event
            overloadCount++;
            // If the roll explodes, the method returns before the shutdown flags are set, so
            // active stays true.
            if (OverloadExplosionManager.rollAndMaybeExplode(level, this.f_58858_, overloadCount)) return;
            active = false;
            emergencyShutdown = true;
            cooldownTicks = 100;
            setChangedAndSync();
            return;
        }

        // Trigger blast_strike animation on nearby clients
        level.m_7696_(f_58858_, m_58900_().m_60734_(), 1, 0);
        // Blast sound — emanates from the core block, not player-relative
        if (f_58857_ instanceof ServerLevel sl) {
            sl.m_5594_(null, this.f_58858_,
                    ModSounds.BLAST.get(),
                    SoundSource.BLOCKS, 1.0F, 1.0F);
        }

        if (bounceMode == BOUNCE_MODE_RESONANCE) {
            doResonancePulse(level, zone);
            return;
        }
        if (bounceMode == BOUNCE_MODE_ECHO) {
            doEchoPulse(level, zone);
            return;
        }
        if (bounceMode == BOUNCE_MODE_DENSITY_INVERSION) {
            doDensityInversionPulse(level, zone);
            return;
        }
        if (bounceMode == BOUNCE_MODE_TECTONIC_SHIFT) {
            doTectonicShiftPulse(level, zone);
            return;
        }

        // Collect blocks for wave/flat/vortex modes
        Direction dir = Direction.values()[waveDirection];
        // The zone's max corner is exclusive, so 1 is subtracted. A zone spanning 0 to 3 yields
        // blocks 0, 1 and 2.
        BlockPos min = BlockPos.m_274561_(zone.f_82288_, zone.f_82289_, zone.f_82290_);
        BlockPos max = BlockPos.m_274561_(zone.f_82291_ - 1, zone.f_82292_ - 1, zone.f_82293_ - 1);
        // TreeMap keeps shells in ascending order, so shell 0 launches first and delayed shells
        // enter the queue in order.
        Map<Integer, WaveStep> steps = new TreeMap<>();
        BlockPos coreBelow = this.f_58858_.m_7495_();
        // Exclude the structure envelope (core, chassis, coils, port)
        AABB envelope = getStructureEnvelopeBox();

        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            // Positions are tested by block centre, so any block inside the structure envelope is
            // left alone.
            if (envelope.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) continue;
            int shell = computeWaveShellIndex(pos, zone, dir);
            WaveStep step = steps.computeIfAbsent(shell, s -> {
                WaveStep ws = new WaveStep();
                ws.shellIndex = shell;
                ws.zone = zone;
                ws.dir = dir;
                return ws;
            });
            // Stored through m_7949_, the same call doResonancePulse names immutable, so each
            // entry keeps its own coordinates rather than the iterator's.
            step.blocks.add(pos.m_7949_());
        }
        for (Map.Entry<Integer, WaveStep> entry : steps.entrySet()) {
            WaveStep step = entry.getValue();
            // Shell 0 launches during the pulse. Shell n is queued with n × waveStepInterval ticks
            // and launched once processWaveSteps has counted it down to zero.
            if (step.shellIndex <= 0) {
                launchWaveStep(level, step);
            } else {
                step.ticksRemaining = step.shellIndex * Math.max(1, waveStepInterval);
                activeWaveSteps.add(step);
            }
        }
    }

    /**
     * Flat and Vortex put everything in shell 0. From Center uses horizontal distance from the
     * zone centre, rounded, with Y ignored: a block centred at x 8.5 in a zone centred at x 5 lies
     * 3.5 away and lands in shell 4. The remaining modes measure distance from the face named by
     * the direction.
     */
    private int computeWaveShellIndex(BlockPos pos, AABB zone, Direction dir) {
        if (bounceMode == BOUNCE_MODE_FLAT || bounceMode == BOUNCE_MODE_VORTEX) return 0;
        if (bounceMode == BOUNCE_MODE_FROM_CENTER) {
            double centerX = (zone.f_82288_ + zone.f_82291_) / 2.0;
            double centerY = (zone.f_82289_ + zone.f_82292_) / 2.0;
            double centerZ = (zone.f_82290_ + zone.f_82293_) / 2.0;
            double blockCenterX = pos.m_123341_() + 0.5;
            double blockCenterZ = pos.m_123343_() + 0.5;
            double distance = Math.sqrt(Math.pow(blockCenterX - centerX, 2) + Math.pow(blockCenterZ - centerZ, 2));
            return (int) Math.round(distance);
        }
        // Directional: shell distance per direction
        return switch (dir) {
            // For NORTH, the row at the zone's smallest Z is shell 0 and a row three blocks
            // further south is shell 3, so the wave travels away from the named face.
            case NORTH -> pos.m_123343_() - (int) Math.floor(zone.f_82290_); // close to north → 0 immediately
            case SOUTH -> (int) Math.ceil(zone.f_82293_) - 1 - pos.m_123343_(); // close to south → 0 immediately
            case WEST  -> pos.m_123341_() - (int) Math.floor(zone.f_82288_); // close to west  → 0 immediately
            case EAST  -> (int) Math.ceil(zone.f_82291_) - 1 - pos.m_123341_(); // close to east  → 0 immediately
            case DOWN  -> pos.m_123342_() - (int) Math.floor(zone.f_82289_);
            case UP    -> (int) Math.ceil(zone.f_82292_) - 1 - pos.m_123342_();
        };
    }

    /**
     * Steps at zero launch and are removed; the rest lose one tick. Because this runs before the
     * pulse within serverTick, a step queued this tick starts counting on the next.
     */
    private void processWaveSteps(ServerLevel level) {
        if (activeWaveSteps.isEmpty()) return;
        Iterator<WaveStep> it = activeWaveSteps.iterator();
        while (it.hasNext()) {
            WaveStep step = it.next();
            if (step.ticksRemaining <= 0) {
                launchWaveStep(level, step);
                it.remove();
            } else {
                step.ticksRemaining--;
            }
        }
    }

    // Deferred catalyst replacement: track the last known position of each falling block, and once the entity
    // is gone, replace the block where it landed (a TNT catalyst spawns primed TNT instead).
    private void processCatalystConversions(ServerLevel level) {
        if (pendingCatalystConversions.isEmpty()) return;
        Iterator<Map.Entry<UUID, PendingCatalyst>> it = pendingCatalystConversions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, PendingCatalyst> e = it.next();
            PendingCatalyst pc = e.getValue();
            // Looks the entity up by UUID. A missing or dead entity ends tracking.
            Entity ent = level.m_8791_(e.getKey());
            if (ent != null && ent.m_6084_()) {
                pc.lastKnownPos = ent.m_20183_();
                continue;
            }
            if (pc.lastKnownPos != null && !level.m_8055_(pc.lastKnownPos).m_60795_()) {
                // The landed block is removed and primed TNT spawns at its centre, instead of
                // placing the catalyst block.
                if (pc.catalystState.m_60713_(Blocks.f_50077_)) {
                    level.m_7471_(pc.lastKnownPos, false);
                    PrimedTnt tnt = new PrimedTnt(
                        level, pc.lastKnownPos.m_123341_() + 0.5, pc.lastKnownPos.m_123342_(),
                        pc.lastKnownPos.m_123343_() + 0.5, null);
                    level.m_7967_(tnt);
                } else {
                    level.m_7731_(pc.lastKnownPos, pc.catalystState, 3);
                }
            }
            it.remove();
        }
    }

    /**
     * The catalyst is resolved once per step. A catalyst item that is neither a block item nor a
     * fluid container resolves to null, so blocks are thrown without conversion. Blocks are
     * skipped when air or when m_60800_ is negative. Living entities are hit only if they stand in
     * this step's shell.
     */
    private void launchWaveStep(ServerLevel level, WaveStep step) {
        ItemStack catalystStack = getCatalystStack();
        BlockState catalystState = null;
        if (!catalystStack.m_41619_()) {
            catalystState = resolveBlockStateFromItem(catalystStack);
        }
        boolean vortex = bounceMode == BOUNCE_MODE_VORTEX && step.zone != null;
        double centerX = 0, centerZ = 0;
        if (vortex) {
            centerX = (step.zone.f_82288_ + step.zone.f_82291_) / 2.0;
            centerZ = (step.zone.f_82290_ + step.zone.f_82293_) / 2.0;
        }
        for (BlockPos pos : step.blocks) {
            BlockState blockState = level.m_8055_(pos);
            if (blockState.m_60795_() || blockState.m_60800_(level, pos) < 0) continue;
            FallingBlockEntity falling = FallingBlockEntity.m_201971_(level, pos, blockState);
            if (falling != null) {
                if (vortex) {
                    applyVortexVelocity(falling, pos.m_123341_() + 0.5, pos.m_123343_() + 0.5, centerX, centerZ, bounceHeight);
                } else {
                    // Horizontal velocity is kept and only vertical speed is replaced, so blocks
                    // fly straight up at bounceHeight.
                    falling.m_20334_(falling.m_20184_().f_82479_, bounceHeight, falling.m_20184_().f_82481_);
                }
                // Set on blocks and entities alike after their velocity changes.
                falling.f_19864_ = true;
                if (catalystState != null) {
                    PendingCatalyst pc = new PendingCatalyst();
                    pc.catalystState = catalystState;
                    pc.lastKnownPos = pos;
                    // Keyed by the new entity's UUID, so the conversion follows the block to
                    // wherever it lands.
                    pendingCatalystConversions.put(falling.m_20148_(), pc);
                }
            }
        }
        if (step.zone == null || step.dir == null) return;
        ItemStack potion = inventory.getStackInSlot(SLOT_POTION);
        boolean hasPotion = !potion.m_41619_();
        for (LivingEntity entity : level.m_45976_(LivingEntity.class, step.zone)) {
            int entityShell = computeWaveShellIndex(entity.m_20183_(), step.zone, step.dir);
            // Each living entity is matched to exactly one shell per pulse, so it is launched
            // once, when its shell fires. With Flat or Vortex every entity matches shell 0.
            if (entityShell == step.shellIndex) {
                if (vortex) {
                    applyVortexVelocity(entity, entity.m_20185_(), entity.m_20189_(), centerX, centerZ, bounceHeight * 1.45f);
                } else {
                    // 45% stronger than blocks
                    entity.m_20334_(entity.m_20184_().f_82479_, bounceHeight * 1.45f, entity.m_20184_().f_82481_);
                }
                entity.f_19864_ = true;
                if (hasPotion) {
                    // Each effect is copied into a new instance for every entity hit, so they do
                    // not share instances.
                    for (MobEffectInstance e : PotionUtils.m_43547_(potion)) {
                        entity.m_7292_(new MobEffectInstance(e));
                    }
                    level.m_46796_(2002, entity.m_20183_(), PotionUtils.m_43575_(potion));
                }
            }
        }
    }

    // Server-side: re-accelerates objects trapped in the tornado each tick
    private void sustainVortex(ServerLevel level) {
        AABB baseZone = computeEffectZone();
        if (baseZone == null) return;
        AABB tornadoZone = baseZone.m_82363_(0, 20, 0);
        double centerX = (baseZone.f_82288_ + baseZone.f_82291_) / 2.0;
        double centerZ = (baseZone.f_82290_ + baseZone.f_82293_) / 2.0;
        double maxRadius = Math.max(1.0, (baseZone.f_82291_ - baseZone.f_82288_) / 2.0);
        Set<UUID> seen = new HashSet<>();

        for (FallingBlockEntity falling : level.m_45976_(FallingBlockEntity.class, tornadoZone)) {
            falling.f_31942_ = 1; // reset the fall timer
            falling.f_31943_ = false; // no item drop

            UUID id = falling.m_20148_();
            seen.add(id);
            VortexOrbit orbit = vortexOrbits.computeIfAbsent(id, k -> {
                double relX0 = falling.m_20185_() - centerX;
                double relZ0 = falling.m_20189_() - centerZ;
                double r0 = Math.sqrt(relX0 * relX0 + relZ0 * relZ0);
                VortexOrbit o = new VortexOrbit();
                // The first radius is clamped to between 1 and maxRadius, so a block launched near
                // the centre still orbits at radius 1 rather than spinning in place.
                o.radius = Math.min(maxRadius, Math.max(1.0, r0));
                o.angle = Math.atan2(relZ0, relX0);
                return o;
            });
            // Dividing by the radius keeps the arc per tick near vortexSpeed. At radius 2 and
            // speed 0.35 the angle grows 0.175 radians per tick, about 36 ticks per full circle.
            orbit.angle += vortexSpeed / orbit.radius;
            double targetX = centerX + Math.cos(orbit.angle) * orbit.radius;
            double targetZ = centerZ + Math.sin(orbit.angle) * orbit.radius;
            // Velocity is the full offset to the next point on the circle, so drift from
            // collisions is corrected within one tick.
            double vx = targetX - falling.m_20185_();
            double vz = targetZ - falling.m_20189_();
            double targetUpSpeed = falling.m_20184_().f_82480_;
            // Vertical speed is kept, except that blocks below the core's Y + 1.5 are lifted at
            // half bounceHeight (0.4 with the default 0.8).
            if (falling.m_20186_() < this.f_58858_.m_123342_() + 1.5) {
                // lift blocks that sank close to core level
                targetUpSpeed = bounceHeight * 0.5;
            }
            falling.m_20334_(vx, targetUpSpeed, vz);
        }

        // Orbit state is kept only for blocks found this tick, so landed or removed entities lose
        // their entries.
        vortexOrbits.keySet().removeIf(uuid -> !seen.contains(uuid));
    }

    // Both modes: tangential velocity. Containment ON → pure circular orbit (objects stay inside).
    // Containment OFF → tangential + weak outward radial = spirals out = tornado ejection effect.
    private void applyVortexVelocity(Entity entity, double posX, double posZ,
                                     double centerX, double centerZ, float upSpeed) {
        double relX = posX - centerX;
        double relZ = posZ - centerZ;
        double radius = Math.max(0.1, Math.sqrt(relX * relX + relZ * relZ));
        double tangentialX = -relZ / radius;
        double tangentialZ = relX / radius;
        if (vortexContainment) {
            entity.m_20334_(tangentialX * vortexSpeed, upSpeed, tangentialZ * vortexSpeed);
        } else {
            // outward radial = spiral away = tornado expulsion
            double outwardForce = 0.15;
            // The 0.15 outward push is added on top of the orbit speed, so objects spiral outward
            // rather than circle.
            double vx = tangentialX * vortexSpeed + (relX / radius) * outwardForce;
            double vz = tangentialZ * vortexSpeed + (relZ / radius) * outwardForce;
            entity.m_20334_(vx, upSpeed, vz);
        }
    }

    // Each block in range takes soft "wave damage"; after N hits it advances one stage along the resonance chain.
    // No FallingBlockEntities are spawned: only particles, a sound and a direct block swap.
    private void doResonancePulse(ServerLevel level, AABB zone) {
        BlockPos min = BlockPos.m_274561_(zone.f_82288_, zone.f_82289_, zone.f_82290_);
        BlockPos max = BlockPos.m_274561_(zone.f_82291_ - 1, zone.f_82292_ - 1, zone.f_82293_ - 1);
        AABB envelope = getStructureEnvelopeBox();
        for (BlockPos pos : BlockPos.m_121940_(min, max)) {
            if (envelope.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) continue;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_() || state.m_60800_(level, pos) < 0) continue;
            BlockPos immutable = pos.m_7949_();
            // Constant small burst + faint "crack" sound on every hit
            level.m_8767_(ParticleTypes.f_123797_,
                immutable.m_123341_() + 0.5, immutable.m_123342_() + 0.5, immutable.m_123343_() + 0.5,
                2, 0.3, 0.3, 0.3, 0.0);
            level.m_5594_(null, immutable, SoundEvents.f_12446_,
                SoundSource.BLOCKS, 0.4f, 1.6f);

            ResonanceState rs = resonanceExposure.computeIfAbsent(immutable, p -> new ResonanceState());
            // A new position (lastBlock still null) or a block changed by something else restarts
            // the chain at stage 0.
            if (rs.lastBlock != state.m_60734_()) {
                rs.lastBlock = state.m_60734_();
                rs.exposure = 0;
                rs.stage = 0;
            }
            rs.exposure++;
            if (rs.exposure >= resonanceHits) {
                // Fetch the next target block from the custom chain (or the default sequence).
                BlockState target = getResonanceStageTarget(rs.stage);
                // Null means the chain has ended: past its last configured stage, or at an empty
                // custom slot. The entry stays, so the block is not sent round the chain again.
                if (target == null) {
                    rs.exposure = 0; // last stage reached: the entry stays, so the chain does not start over
                    continue;
                }
                // Break particles of the old block
                level.m_46796_(2001, immutable, Block.m_49956_(state));
                // Hard swap (no falling)
                level.m_7731_(immutable, target, 3);
                // A fluid stage ends the chain: the entry stays past the last stage, so the fluid is not started over.
                if (!target.m_60819_().m_76178_()) {
                    // Recording the placed block as lastBlock keeps the next pulse from treating
                    // the swap as an outside change.
                    rs.lastBlock = target.m_60734_();
                    // Moving the stage to RESONANCE_CHAIN_SLOTS makes the next lookup return null,
                    // so the fluid stays.
                    rs.stage = RESONANCE_CHAIN_SLOTS;
                    continue;
                }
                rs.lastBlock = target.m_60734_();
                rs.stage++;
                rs.exposure = 0;
            }
        }
        // The potion effect still lands on all living entities in the zone
        ItemStack potion = inventory.getStackInSlot(SLOT_POTION);
        if (!potion.m_41619_()) {
            for (LivingEntity entity : level.m_45976_(LivingEntity.class, zone)) {
                for (MobEffectInstance e : PotionUtils.m_43547_(potion)) {
                    entity.m_7292_(new MobEffectInstance(e));
                }
                level.m_46796_(2002, entity.m_20183_(), PotionUtils.m_43575_(potion));
            }
        }
    }

    // Resonance chain target for this stage: if slot 8 is filled, the custom chain in slots 8-12 is used;
    // otherwise fall back to DEFAULT_RESONANCE_CHAIN.
    @Nullable
    private BlockState getResonanceStageTarget(int stage) {
        // Slot 8 alone decides between the custom and default chains. Stage 0 reads slot 8 and
        // stage 4 reads slot 12, so a custom chain ends at its first empty slot.
        if (stage < 0 || stage >= RESONANCE_CHAIN_SLOTS) return null;
        boolean customConfigured = !inventory.getStackInSlot(SLOT_RESONANCE_CHAIN_START).m_41619_();
        if (!customConfigured) {
            // The default chain has four entries, so stage 4 returns null.
            return stage < DEFAULT_RESONANCE_CHAIN.length ? DEFAULT_RESONANCE_CHAIN[stage].m_49966_() : null;
        }
        ItemStack stageItem = inventory.getStackInSlot(SLOT_RESONANCE_CHAIN_START + stage);
        return stageItem.m_41619_() ? null : resolveBlockStateFromItem(stageItem);
    }

    // Resolves a BlockItem or fluid container to a BlockState.
    // Returns null when the item does not correspond to any block.
    @Nullable
    private BlockState resolveBlockStateFromItem(ItemStack stack) {
        // A block item is resolved before any fluid check, so it wins even if the stack also holds
        // a fluid.
        if (stack.m_41720_() instanceof BlockItem blockItem) {
            return blockItem.m_40614_().m_49966_();
        }
        // Bucket / filled container items resolve to the fluid block.
        Optional<FluidStack> fluidStack = FluidUtil.getFluidContained(stack);
        if (fluidStack.isPresent() && !fluidStack.get().isEmpty()) {
            return fluidStack.get().getFluid().m_76145_().m_76188_();
        }
        return null;
    }

    // Records the zone on the first pulse (or when the zone moved), then restores it from the snapshot on later pulses.
    private void doEchoPulse(ServerLevel level, AABB zone) {
        BlockPos origin = BlockPos.m_274561_(zone.f_82288_, zone.f_82289_, zone.f_82290_);
        // Zone extents are rounded to whole blocks; a zone from 0 to 5 records 5 blocks along that
        // axis.
        Vec3i size = new Vec3i((int) Math.round(zone.m_82362_()), (int) Math.round(zone.m_82376_()), (int) Math.round(zone.m_82385_()));
        if (echoSnapshot == null || !origin.equals(echoOrigin)) {
            echoSnapshot = new StructureTemplate();
            echoSnapshot.m_163802_(level, origin, size, false, null);
            echoOrigin = origin;
            level.m_5594_(null, this.f_58858_, SoundEvents.f_11736_,
                SoundSource.BLOCKS, 0.6f, 0.7f);
        } else {
            StructurePlaceSettings settings = new StructurePlaceSettings();
            echoSnapshot.m_230328_(level, origin, origin, settings, level.m_213780_(), 3);
            level.m_5594_(null, this.f_58858_, SoundEvents.f_11738_,
                SoundSource.BLOCKS, 0.6f, 0.5f);
        }
        // The potion effect still lands on hitting entities
        ItemStack potion = inventory.getStackInSlot(SLOT_POTION);
        if (!potion.m_41619_()) {
            for (LivingEntity entity : level.m_45976_(LivingEntity.class, zone)) {
                for (MobEffectInstance e : PotionUtils.m_43547_(potion)) {
                    entity.m_7292_(new MobEffectInstance(e));
                }
                level.m_46796_(2002, entity.m_20183_(), PotionUtils.m_43575_(potion));
            }
        }
    }

    /** Negative-space fill block used by Density Inversion pulse mode. */
    private static final Block INVERSION_FILL = Blocks.f_50069_;

    // Deferred block edits — spread across BLOCKS_PER_TICK_BUDGET blocks/tick to avoid TPS spikes.
    private void doDensityInversionPulse(ServerLevel level, AABB zone) {
        BlockPos min = BlockPos.m_274561_(zone.f_82288_, zone.f_82289_, zone.f_82290_);
        BlockPos max = BlockPos.m_274561_(zone.f_82291_ - 1, zone.f_82292_ - 1, zone.f_82293_ - 1);
        AABB envelope = getStructureEnvelopeBox();
        BlockState fillState = INVERSION_FILL.m_49966_();
        ItemStack catalystStack = getCatalystStack();
        if (!catalystStack.m_41619_()) {
            BlockState resolved = resolveBlockStateFromItem(catalystStack);
            if (resolved != null) fillState = resolved;
        }
        final BlockState finalFillState = fillState;
        BudgetedOperation op = new BudgetedOperation();
        op.positions = BlockPos.m_121940_(min, max).iterator();
        // Multiplied as a long before the cast. A 20 × 10 × 20 zone gives 4000 positions: three
        // full ticks of 1024 and a fourth of 928. Skipped envelope positions still count toward
        // progress.
        op.totalPositions = (int) ((long)(max.m_123341_() - min.m_123341_() + 1)
            * (max.m_123342_() - min.m_123342_() + 1) * (max.m_123343_() - min.m_123343_() + 1));
        // Action receives the serverLevel as a parameter — no outer `level` capture needed.
        op.action = (lvl, pos) -> {
            if (envelope.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) return;
            BlockState state = lvl.m_8055_(pos);
            if (state.m_60800_(lvl, pos) < 0) return;
            if (state.m_60795_()) {
                // Writes use flag 2 rather than the 3 used elsewhere in this class.
                lvl.m_7731_(pos, finalFillState, 2);
            } else if (state.m_60819_().m_76178_()) {
                lvl.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        };
        // Plays at the core once the last position has been handled.
        op.onComplete = () -> level.m_5594_(null, this.f_58858_, SoundEvents.f_11738_,
            SoundSource.BLOCKS, 0.8f, 0.3f);
        activeBudgetedOps.add(op);
        level.m_5594_(null, this.f_58858_, SoundEvents.f_11736_,
            SoundSource.BLOCKS, 0.8f, 0.3f);
        ItemStack potion = inventory.getStackInSlot(SLOT_POTION);
        if (!potion.m_41619_()) {
            for (LivingEntity entity : level.m_45976_(LivingEntity.class, zone)) {
                for (MobEffectInstance e : PotionUtils.m_43547_(potion)) {
                    entity.m_7292_(new MobEffectInstance(e));
                }
                level.m_46796_(2002, entity.m_20183_(), PotionUtils.m_43575_(potion));
            }
        }
    }

    // Deferred block edits — spread across BLOCKS_PER_TICK_BUDGET blocks/tick to avoid TPS spikes.
    private void doTectonicShiftPulse(ServerLevel level, AABB zone) {
        BlockPos min = BlockPos.m_274561_(zone.f_82288_, zone.f_82289_, zone.f_82290_);
        BlockPos max = BlockPos.m_274561_(zone.f_82291_ - 1, zone.f_82292_ - 1, zone.f_82293_ - 1);
        AABB envelope = getStructureEnvelopeBox();
        int sizeX = max.m_123341_() - min.m_123341_() + 1;
        int sizeY = max.m_123342_() - min.m_123342_() + 1;
        int sizeZ = max.m_123343_() - min.m_123343_() + 1;
        // Snapshot of the zone, read by the deferred lambda.
        final BlockState[] snapshot = new BlockState[sizeX * sizeY * sizeZ];
        int idx = 0;
        for (int y = 0; y < sizeY; y++)
            for (int z = 0; z < sizeZ; z++)
                for (int x = 0; x < sizeX; x++)
                    snapshot[idx++] = level.m_8055_(min.m_7918_(x, y, z));
        Direction dir = Direction.values()[waveDirection];
        // For NORTH and a distance of 5, offZ is -5. A target at z reads the snapshot at z + 5, so
        // content moves 5 blocks north and the five southernmost rows become air.
        final int offX = dir.m_122429_() * tectonicDistance;
        final int offY = dir.m_122430_() * tectonicDistance;
        final int offZ = dir.m_122431_() * tectonicDistance;
        BudgetedOperation op = new BudgetedOperation();
        op.positions = BlockPos.m_121940_(min, max).iterator();
        op.totalPositions = sizeX * sizeY * sizeZ;
        op.action = (lvl, targetPos) -> {
            // The structure envelope (core, frame and port) never takes part in the shift
            if (envelope.m_82393_(targetPos.m_123341_() + 0.5, targetPos.m_123342_() + 0.5, targetPos.m_123343_() + 0.5)) return;
            int sx = targetPos.m_123341_() - offX - min.m_123341_();
            int sy = targetPos.m_123342_() - offY - min.m_123342_();
            int sz = targetPos.m_123343_() - offZ - min.m_123343_();
            BlockState newState;
            if (sx < 0 || sx >= sizeX || sy < 0 || sy >= sizeY || sz < 0 || sz >= sizeZ) {
                newState = Blocks.f_50016_.m_49966_();
            } else {
                newState = snapshot[(sy * sizeZ + sz) * sizeX + sx];
            }
            // Unchanged positions are not written, so a small shift over mostly uniform ground
            // sends few updates.
            if (!lvl.m_8055_(targetPos).equals(newState)) {
                lvl.m_7731_(targetPos, newState, 3);
            }
        };
        op.onComplete = () -> level.m_5594_(null, this.f_58858_, SoundEvents.f_11738_,
            SoundSource.BLOCKS, 1.0f, 0.2f);
        activeBudgetedOps.add(op);
        level.m_5594_(null, this.f_58858_, SoundEvents.f_11736_,
            SoundSource.BLOCKS, 1.0f, 0.2f);
    }

    // Zone for block/render: Quantum Marker when present, expanded layer otherwise
    @Nullable
    private AABB computeEffectZone() {
        if (useMarkerZone) {
            return getQuantumZoneBox();
        }
        AABB envelope = getStructureEnvelopeBox();
        double baseY = this.f_58858_.m_123342_() - 1;
        double minY, maxY;
        if (layerHeight >= 0) {
            minY = baseY;
            maxY = baseY + layerHeight;
        } else {
            // A negative height puts the layer below the base row: -2 with the core at Y 64 gives
            // 61..63.
            minY = baseY + layerHeight;
            maxY = baseY;
        }
        return new AABB(
            envelope.f_82288_ - layerWidth, minY, envelope.f_82290_ - layerLength,
            envelope.f_82291_ + layerWidth, maxY, envelope.f_82293_ + layerLength
        );
    }

    // Cost grows with zone volume. A 3×3×1 zone = 810 FE. Bigger = more.
    private int computePulseCost(AABB zone) {
        double volume = Math.max(1.0, zone.m_82362_() * zone.m_82376_() * zone.m_82385_());
        double multiplier = 90.0;
        int cost = (int)(volume * multiplier);
        if (!inventory.getStackInSlot(SLOT_POTION).m_41619_()) cost += 300;
        if (!getCatalystStack().m_41619_()) cost += 200;
        return cost;
    }

    // Public accessor for GUI — cost of the next pulse given current zone settings
    public int getEstimatedPulseCost() {
        // Reads 0 when no zone can be formed, such as marker mode without a complete marker.
        AABB zone = computeEffectZone();
        return zone != null ? computePulseCost(zone) : 0;
    }

    public ItemStack getMarkerStack() {
        return inventory.getStackInSlot(SLOT_MARKER);
    }

    public ItemStack getCatalystStack() {
        return inventory.getStackInSlot(SLOT_CATALYST);
    }

    // Optional custom Resonance chain slot (0..4 = stage 1..5)
    public ItemStack getResonanceChainStack(int stage) {
        // Stage 0 maps to slot 8 and stage 4 to slot 12. There is no range check here.
        return inventory.getStackInSlot(SLOT_RESONANCE_CHAIN_START + stage);
    }

    // IMultiblockMaster
    @Override
    public boolean isActive() {
        return active;
    }

    public boolean isVortexContainment() { return vortexContainment; }
    public void setVortexContainment(boolean value) {
        this.vortexContainment = value;
        setChangedAndSync();
    }
    public void toggleVortexContainment() { setVortexContainment(!vortexContainment); }

    /**
     * The start sound plays on the server for activation and deactivation alike. Deactivation
     * clears only the orbit map; queued waves, conversions and budgeted edits still finish,
     * because serverTick runs them before its guards.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (f_58857_ instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, this.f_58858_, ModSounds.START_RINGS.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        // Manual start clears emergency state
        if (active) {
            this.emergencyShutdown = false;
        }
        if (active) {
            // Keeps the remaining countdown but caps it, so shortening the interval from 100 to 20
            // while 80 ticks remain leaves 20.
            this.pulseCountdown = Math.min(this.pulseCountdown, this.pulseInterval);
        }
        // Clear tornado orbit state when effect stops
        if (!active) {
            vortexOrbits.clear();
        }
        setChangedAndSync();
    }

    public ModEnergyStorage getEnergyStorage() {
        return energyStorage;
    }

    @Override
    public boolean isStructureComplete() {
        return isStructureComplete;
    }

    /**
     * Reports the emergency flag, which a collapse or an unpaid pulse sets.
     */
    public boolean isOverloaded() {
        return emergencyShutdown;
    }

    
    public int getCooldownTicks() {
        return cooldownTicks;
    }

    /**
     * The cap is applied before the cooldown test. Offering 500 during an emergency with no
     * cooldown stores at most 10, while any cooldown stores nothing. A sync is sent only on a
     * real, non-simulated insert.
     */
    @Override
    public int receiveEnergyDirect(int maxReceive, boolean simulate) {
        if (emergencyShutdown) {
            maxReceive = Math.min(maxReceive, 10); // trickle charge only after an emergency shutdown
        }
        if (cooldownTicks > 0) {
            return 0; // no insert during cooldown
        }
        
        int received = energyStorage.receiveEnergy(maxReceive, simulate);
        if (received > 0 && !simulate) {
            setChangedAndSync();
        }
        return received;
    }

    // Quantum Marker zone (null when no marker inserted)
    @Nullable
    public AABB getQuantumZoneBox() {
        ItemStack marker = getMarkerStack();
        if (marker.m_41619_()) return null;
        BlockPos posA = QuantumMarkerItem.getPointA(marker);
        BlockPos posB = QuantumMarkerItem.getPointB(marker);
        if (posA == null || posB == null) return null;

        int minX = Math.min(posA.m_123341_(), posB.m_123341_());
        int minY = Math.min(posA.m_123342_(), posB.m_123342_());
        int minZ = Math.min(posA.m_123343_(), posB.m_123343_());
        int maxX = Math.max(posA.m_123341_(), posB.m_123341_()) + 1;
        int maxY = Math.max(posA.m_123342_(), posB.m_123342_()) + 1;
        int maxZ = Math.max(posA.m_123343_(), posB.m_123343_()) + 1;

        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Explodes only on a real removal while running: not during a chunk unload, only on the
     * server, only when the position no longer holds the generator block, and only if no
     * self-destruct is already under way. Explosion size comes from overloadCount.
     */
    @Override
    public void m_7651_() {
        // Do NOT explode on chunk unload: only when actually destroyed
        if (!isUnloading && active && f_58857_ != null && !f_58857_.f_46443_
                && f_58857_ instanceof ServerLevel sl
                && !f_58857_.m_8055_(f_58858_).m_60713_(ModBlocks.SEISMIC_GENERATOR.get())
                && !OverloadExplosionManager.isSelfDestructing(f_58858_)) {
            // Destroyed while active → explosion scaled by accumulated overloads
            OverloadExplosionManager.forceExplode(sl, f_58858_, overloadCount);
        }
        super.m_7651_();
    }

    /**
     * Dirty marking always happens. On the server it also sends a block update with the unchanged
     * state, which makes clients fetch m_58483_ and m_5995_. Cooldown ticks call this on every
     * tick.
     */
    private void setChangedAndSync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    // Forge Capability
    private final LazyOptional<ItemStackHandler> inventoryOptional = LazyOptional.of(() -> inventory);

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return inventoryOptional.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the optional tells holders of the inventory capability that it is no longer
        // valid once the entity's capabilities are invalidated.
        inventoryOptional.invalidate();
    }

    /**
     * Transient work is not saved: queued wave shells, budgeted edits, pending conversions,
     * resonance exposure, vortex orbits and the Echo recording are all held in memory only.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Energy", energyStorage.serializeNBT());
        tag.m_128379_("Active", active);
        tag.m_128379_("EmergencyShutdown", emergencyShutdown);
        tag.m_128365_("Inventory", inventory.serializeNBT());
        tag.m_128379_("IsStructureComplete", isStructureComplete);
        tag.m_128405_("CooldownTicks", cooldownTicks);
        tag.m_128405_("OverloadCount", overloadCount);
        tag.m_128405_("HoloStart", hologramColorStart);
        tag.m_128405_("HoloMid", hologramColorMid);
        tag.m_128405_("HoloEnd", hologramColorEnd);
        tag.m_128405_("PulseInterval", pulseInterval);
        tag.m_128405_("PulseCountdown", pulseCountdown);
        tag.m_128350_("BounceHeight", bounceHeight);
        tag.m_128379_("UseMarkerZone", useMarkerZone);
        tag.m_128405_("LayerWidth", layerWidth);
        tag.m_128405_("LayerLength", layerLength);
        tag.m_128405_("LayerHeight", layerHeight);
        tag.m_128405_("BounceMode", bounceMode);
        tag.m_128405_("WaveDirection", waveDirection);
        tag.m_128405_("WaveStepInterval", waveStepInterval);
        tag.m_128350_("VortexSpeed", vortexSpeed);
        tag.m_128379_("VortexContainment", vortexContainment);
        tag.m_128405_("ResonanceHits", resonanceHits);
        tag.m_128405_("TectonicDistance", tectonicDistance);
        if (linkedPortPos != null) {
            tag.m_128365_("LinkedPortPos", NbtUtils.m_129224_(linkedPortPos));
        }
    }

    /**
     * Missing keys fall back to the field defaults. bounceMode and waveDirection are wrapped with
     * floorMod and waveStepInterval is clamped to at least 1, matching their setters.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energyStorage.deserializeNBT(tag.m_128423_("Energy"));
        active = tag.m_128471_("Active");
        emergencyShutdown = tag.m_128471_("EmergencyShutdown");
        if (tag.m_128441_("Inventory")) {
            inventory.deserializeNBT(tag.m_128469_("Inventory"));
            // Migration safety — grow inventories saved with fewer slots to INVENTORY_SIZE
            if (inventory.getSlots() < INVENTORY_SIZE) {
                ItemStack[] loaded = new ItemStack[inventory.getSlots()];
                for (int i = 0; i < loaded.length; i++) loaded[i] = inventory.getStackInSlot(i);
                inventory.setSize(INVENTORY_SIZE);
                // setSize() clears all stacks, so restore the old items to their original slots
                for (int i = 0; i < loaded.length; i++) inventory.setStackInSlot(i, loaded[i]);
            }
        }
        isStructureComplete = tag.m_128471_("IsStructureComplete");
        cooldownTicks = tag.m_128451_("CooldownTicks");
        overloadCount = tag.m_128451_("OverloadCount");
        hologramColorStart = tag.m_128441_("HoloStart") ? tag.m_128451_("HoloStart") : 0x00FFFF;
        hologramColorMid   = tag.m_128441_("HoloMid")   ? tag.m_128451_("HoloMid")   : 0xFFFF00;
        hologramColorEnd   = tag.m_128441_("HoloEnd")   ? tag.m_128451_("HoloEnd")   : 0xFF00FF;
        pulseInterval      = tag.m_128441_("PulseInterval") ? tag.m_128451_("PulseInterval") : 100;
        pulseCountdown     = tag.m_128451_("PulseCountdown");
        bounceHeight       = tag.m_128441_("BounceHeight") ? tag.m_128457_("BounceHeight") : 0.8f;
        // A missing key reads as true, matching the field default rather than the usual false for
        // absent booleans.
        useMarkerZone      = !tag.m_128441_("UseMarkerZone") || tag.m_128471_("UseMarkerZone");
        layerWidth         = tag.m_128441_("LayerWidth") ? tag.m_128451_("LayerWidth") : 5;
        layerLength        = tag.m_128441_("LayerLength") ? tag.m_128451_("LayerLength") : 5;
        layerHeight        = tag.m_128441_("LayerHeight") ? tag.m_128451_("LayerHeight") : 3;
        bounceMode         = Math.floorMod(tag.m_128441_("BounceMode") ? tag.m_128451_("BounceMode") : BOUNCE_MODE_FLAT, 8);
        waveDirection      = Math.floorMod(tag.m_128441_("WaveDirection") ? tag.m_128451_("WaveDirection") : Direction.NORTH.ordinal(), 6);
        waveStepInterval   = Math.max(1, tag.m_128441_("WaveStepInterval") ? tag.m_128451_("WaveStepInterval") : 5);
        vortexSpeed        = tag.m_128441_("VortexSpeed") ? tag.m_128457_("VortexSpeed") : 0.35f;
        // Same rule as UseMarkerZone: containment stays on unless a saved false is present.
        vortexContainment  = !tag.m_128441_("VortexContainment") || tag.m_128471_("VortexContainment");
        resonanceHits      = tag.m_128441_("ResonanceHits") ? tag.m_128451_("ResonanceHits") : 5;
        tectonicDistance   = tag.m_128441_("TectonicDistance") ? tag.m_128451_("TectonicDistance") : 5;
        linkedPortPos = tag.m_128441_("LinkedPortPos") ? NbtUtils.m_129239_(tag.m_128469_("LinkedPortPos")) : null;
    }

    @Override
    public CompoundTag m_5995_() {
        // The client update tag is the full saved tag, so clients get the inventory, settings and
        // counters in one go.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        // Built from this entity, using the update tag from m_5995_.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.solrelix.seismic_generator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory playerInventory, @NotNull Player player) {
        // The menu gets this entity for its slots and the shared containerData for its 27 synced
        // values.
        return new SeismicGeneratorMenu(containerId, playerInventory, this, this.containerData);
    }
}
