/*
 * Runs a multiblock gravity machine on the server and animates it on the client. Every few ticks
 * serverTick checks the blocks around the controller against PATTERN, hiding them when the
 * structure forms and restoring them when it breaks. While the controller is active and its marker
 * holds two points, each tick charges energy based on the marked box and then changes the gravity
 * of entities in and around that box, through an attribute modifier, a custom vector or point
 * pull/push, with packets keeping clients in step. An energy shortfall or a broken structure
 * forces an emergency shutdown with a cooldown and raises an overload count that feeds the
 * explosion rolls. With the tunneling module and a mutually linked partner controller, entities
 * that stand at a local point are teleported after a delay. The GUI reads and writes state through
 * a 19-index ContainerData, and all persistent fields pass through the save/load tag pair.
 */
package com.solrelix.block.entity;

import com.solrelix.client.sound.MechanismSoundManager;
import com.solrelix.energy.ModEnergyStorage;
import com.solrelix.init.ModBlockEntities;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.init.ModSounds;
import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.menu.GravityControllerMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SetWormholeWarpPacket;
import com.solrelix.network.SyncBlockEntityGravityPacket;
import com.solrelix.network.SyncGravityVectorPacket;
import com.solrelix.network.SyncPointGravityPacket;
import com.solrelix.util.AabbParticles;
import com.solrelix.util.IGravityAffected;
import com.solrelix.util.IHologramColored;
import com.solrelix.util.IMechanismSoundSource;
import com.solrelix.util.IMultiblockMaster;
import com.solrelix.util.OverloadExplosionManager;
import com.solrelix.util.RealityBreachTracker;
import com.solrelix.util.WormholeTeleportGuard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.PacketDistributor;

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

/**
 * Acts as menu provider for GravityControllerMenu, as a GeckoLib animatable whose spin follows
 * isActive and isStructureComplete, as a multiblock master with an overload count, and as a sound
 * source that clientTick hands to MechanismSoundManager.
 */
public class GravityControllerBlockEntity extends BlockEntity implements MenuProvider, GeoBlockEntity, IMultiblockMaster, IHologramColored, IMechanismSoundSource {
    
    /**
     * Both values go to ModEnergyStorage. The automatic restart in serverTick needs 40% of
     * CAPACITY, which is 40000 of 100000.
     */
    public static final int CAPACITY = 100000;
    public static final int MAX_TRANSFER = 500;
    /**
     * Added to each tick's cost whenever the tunneling module is installed and wormholeLocalPos is
     * set, even before a partner is linked.
     */
    private static final int WORMHOLE_MAINTENANCE_COST = 500;
    /**
     * Per-tick cost is volume × 10 × (1 + 2·|multiplier − 1|), truncated to an int. For a 27-block
     * box at multiplier 1.5 that is 27 × 10 × 2 = 540. Adding the wormhole upkeep gives 1040.
     */
    public static final int BASE_COST_PER_BLOCK = 10;
    /**
     * Set to 100 by every forced shutdown. While above zero, receiveEnergyDirect rejects all
     * input. It counts down once per tick, but only while the structure is complete, and the
     * automatic restart waits for it to reach 0.
     */
    private int cooldownTicks = 0;
    /**
     * Raised on each shutdown that happens while active. It is passed to OverloadExplosionManager
     * for explosion rolls and for the chance shown at container index 11.
     */
    private int overloadCount = 0;
    /**
     * Set by the two forced shutdowns. While true, incoming energy is capped at 10 per call and
     * the automatic restart can fire. setActive(false) and a successful restart both clear it.
     */
    private boolean emergencyShutdown = false;
    /**
     * Flipped only by serverTick's periodic checks, and it gates everything serverTick does after
     * the hologram-independent rift tick.
     */
    private boolean isStructureComplete = false;
    /**
     * Remembers the port that validateTopology linked, so that unlinkPort can clear that port's
     * master position.
     */
    private BlockPos linkedPortPos = null;
    /**
     * Chooses what happens inside the core box. When false, living entities get a scaled gravity
     * attribute. When true, every affected entity gets the vector from getGravityVector.
     */
    private boolean isVectorMode = false;
    /**
     * These defaults are repeated in the load method for tags that lack the colour keys.
     */
    private int hologramColorStart = 0x00FFFF;
    private int hologramColorMid = 0xFFFF00;
    private int hologramColorEnd = 0xFF00FF;

    /**
     * Every hologram colour setter syncs at once, so the GUI and particle colours update on the
     * next tick.
     */
    @Override
    public void setHologramColorStart(int rgb) { this.hologramColorStart = rgb; setChangedAndSync(); }
    @Override
    public void setHologramColorEnd(int rgb) { this.hologramColorEnd = rgb; setChangedAndSync(); }

    @Override
    public void setHologramColorMid(int rgb) { this.hologramColorMid = rgb; setChangedAndSync(); }
    @Override
    public int getHologramColorMid() { return hologramColorMid; }

    @Override
    public int getHologramColorStart() { return hologramColorStart; }
    @Override
    public int getHologramColorEnd() { return hologramColorEnd; }

    /**
     * GeckoLib keeps the per-instance animation state for this block entity in this cache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller with no transition ticks; predicate decides, each time GeckoLib
        // asks, whether the "working" loop plays and how fast.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public AABB getRenderBoundingBox() {
        // Builds a cube reaching 64 in each direction from the coordinates of f_58858_, so the
        // renderer does not cull the model while any part of that range is in view.
        return new AABB(
            this.f_58858_.m_123341_() - 64, this.f_58858_.m_123342_() - 64, this.f_58858_.m_123343_() - 64,
            this.f_58858_.m_123341_() + 64, this.f_58858_.m_123342_() + 64, this.f_58858_.m_123343_() + 64
        );
    }

    /**
     * Client-side ramp state. It holds the last spin decision and the m_46467_ value at which that
     * decision last changed.
     */
    private boolean lastSpinState = false;
    private long spinToggleGameTime = 0;
    /**
     * Length of the spin-up and spin-down ramp used by predicate.
     */
    private static final int SPIN_RAMP_TICKS = 40;

    /**
     * Speed follows a linear ramp from the last toggle. For example, 10 ticks after starting, the
     * speed is 10/40 = 0.25, and 10 ticks after stopping it is 0.75. Once 40 ticks have passed
     * after a stop, the speed is 0 and the animation stops and resets. On a fresh load with the
     * machine idle, the toggle time is 0, so the ramp is already complete and nothing plays.
     */
    private PlayState predicate(AnimationState<GravityControllerBlockEntity> event) {
        boolean shouldSpin = isActive() && isStructureComplete();
        if (shouldSpin != lastSpinState) {
            lastSpinState = shouldSpin;
            // With no level, 0 stands in for the time, so the ramp starts from zero instead of
            // throwing.
            spinToggleGameTime = f_58857_ != null ? f_58857_.m_46467_() : 0;
        }
        long elapsed = (f_58857_ != null ? f_58857_.m_46467_() : 0) - spinToggleGameTime;
        float rampT = Math.min(1.0f, elapsed / (float) SPIN_RAMP_TICKS);
        float speed = shouldSpin ? rampT : 1.0f - rampT;

        // Below 0.01 the model is treated as stopped, so the spin-down ends cleanly instead of
        // trailing off at an invisible speed.
        if (speed > 0.01f) {
            event.getController().setAnimationSpeed(speed);
            event.getController().setAnimation(RawAnimation.begin().thenLoop("working"));
            return PlayState.CONTINUE;
        }
        // Resetting makes the next start play the loop from its first frame.
        event.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    /**
     * Only blocks whose state definition has a boolean property named "hidden" are changed; any
     * other block at the position is left untouched. The second call gets both the old and new
     * state, so the change is propagated like a normal block change.
     */
    private void setHiddenState(ServerLevel level, BlockPos pos, boolean hidden) {
        BlockState state = level.m_8055_(pos);
        Property<?> property = state.m_60734_().m_49965_().m_61081_("hidden");

        if (property instanceof BooleanProperty boolProp) {
            BlockState newState = state.m_61124_(boolProp, hidden);
            level.m_7731_(pos, newState, 3);
            level.m_7260_(pos, state, newState, 3);
        }
    }

    /**
     * Walks every PATTERN entry for the given facing. It is called once the structure first
     * validates, so the parts show as hidden while the machine is formed.
     */
    public void hideStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            setHiddenState(level, targetPos, true);
        }
    }

    /**
     * The inverse of hideStructureBlocks. serverTick calls it when a periodic check finds the
     * structure broken.
     */
    public void showStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            setHiddenState(level, targetPos, false);
        }
    }

    /**
     * One fixed UUID names the gravity modifier added by any controller. Removing it by this UUID
     * therefore strips whatever controller's modifier an entity carries, and an entity never holds
     * two at once.
     */
    private static final UUID GRAVITY_MOD_ID = UUID.fromString("f0a92f03-6f34-4b52-9426-382a527c92b0");

    /**
     * The storage calls m_6596_ on changes, so energy moved through it alone still marks the block
     * entity for saving.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(CAPACITY, MAX_TRANSFER, this::m_6596_);
    private final LazyOptional<ModEnergyStorage> energyOptional = LazyOptional.of(() -> energyStorage);
    
    /**
     * UUIDs of entities that have been inside the expanded box. Effects are undone for them when
     * they leave or when the machine stops.
     */
    private final Set<UUID> affectedEntities = new HashSet<>();
    private ItemStack markerStack = ItemStack.f_41583_;
    private boolean active = false;
    /**
     * Kept between 0 and 5 by setGravityMultiplier. It is sent to the GUI as raw float bits at
     * index 3.
     */
    private float gravityMultiplier = 1.0f;
    /**
     * 0 or any unknown value means down, 1 up, 2 negative Z, 3 positive Z, 4 negative X and 5
     * positive X, as read by getGravityVector.
     */
    private int gravityDirection = 0;
    /**
     * 0 is off, 1 pulls toward the core centre and 2 pushes away. cycleAttractionMode steps
     * through them.
     */
    private int attractionMode = 0;
    /**
     * The number of blocks the core box is grown by on every side to find entities.
     * changeAttractionRadius keeps it between 1 and 30.
     */
    private int attractionRadius = 15; 

    /**
     * The point where entities must stand to be sent. tickWormhole builds its trigger box around
     * this position.
     */
    @Nullable private BlockPos wormholeLocalPos = null;
    /**
     * The landing spot in the partner dimension, which findSafeLanding may shift upward.
     */
    @Nullable private BlockPos wormholePartnerPos = null;
    /**
     * The partner controller's position. computeWormholeFullyLinked checks that this controller
     * points back at us.
     */
    @Nullable private BlockPos wormholePartnerControllerPos = null;
    @Nullable private ResourceKey<Level> wormholePartnerDim = null;
    /**
     * A cached result of computeWormholeFullyLinked. It is rewritten only when the result changes,
     * so a sync happens only on transitions.
     */
    private boolean wormholeFullyLinked = false;
    /**
     * Remaining delay per entity UUID that is waiting to be teleported. Entries are removed on
     * teleport, when the entity leaves, or on any cancel.
     */
    private final Map<UUID, Integer> pendingWormholeTeleports = new HashMap<>();
    /**
     * An entity is stored with 30, counts down by one each tick it stays, and teleports on the
     * tick its count is 1. That is 30 ticks after the tick it first entered.
     */
    private static final int WORMHOLE_DELAY_TICKS = 30;

    /**
     * Passed in every SetWormholeWarpPacket, both when the warp effect ramps up to 1.0 and when it
     * ramps back down to 0.0.
     */
    private static final int WARP_RAMP_TICKS = 20;

    /**
     * Index layout for the menu. Index 3 carries the multiplier as float bits, index 11 the
     * explosion chance rounded, and index 16 the wormhole state: 0 for no local point, 1 for local
     * point only, 2 for a partner set. Indexes 17 and 18 hold the bits above 16 of the values at
     * indexes 0 and 12. For 100000, 100000 >> 16 is 1 and 100000 & 0xFFFF is 34464.
     */
    private final ContainerData containerData = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored();
                case 1 -> energyStorage.getMaxEnergyStored();
                case 2 -> active ? 1 : 0;
                case 3 -> Float.floatToIntBits(gravityMultiplier);
                case 4 -> getMarkerStack().m_41619_() ? 0 : 1;
                case 5 -> cooldownTicks;
                case 6 -> gravityDirection;
                case 7 -> attractionMode;
                case 8 -> attractionRadius;
                case 9 -> isVectorMode ? 1 : 0;
                case 10 -> overloadCount;
                case 11 -> Math.round(getNextExplosionChance());
                case 12 -> getEnergyCost();
                case 13 -> hologramColorStart;
                case 14 -> hologramColorEnd;
                case 15 -> hologramColorMid;
                case 16 -> wormholeLocalPos == null ? 0 : (wormholePartnerPos == null ? 1 : 2);
                case 17 -> energyStorage.getEnergyStored() >> 16;
                case 18 -> getEnergyCost() >> 16;
                default -> 0;
            };
        }
        // Only indexes 0, 2, 3, 6, 7, 8 and 9 are writable; all others are ignored. These writes
        // change fields directly, with no clamping and no sync.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> energyStorage.setEnergy(value);
                case 2 -> active = value != 0;
                case 3 -> gravityMultiplier = Float.intBitsToFloat(value);
                case 6 -> gravityDirection = value;
                case 7 -> attractionMode = value;
                case 8 -> attractionRadius = value;
                case 9 -> isVectorMode = value != 0;
                default -> {}
            }
        }
        // Must match the highest index used above plus one, which is 18 + 1.
        @Override
        public int m_6499_() { return 19; }
    };

    public GravityControllerBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registry object, so ModBlockEntities must be registered before
        // any controller is created.
        super(ModBlockEntities.GRAVITY_CONTROLLER.get(), pos, state);
    }

    /**
     * Slot 0 holds the marker, slots 1 to 5 hold modules and slot 6 holds the tunnel key. Any
     * content change syncs to clients.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(7) {
        @Override
        protected void onContentsChanged(int slot) {
            GravityControllerBlockEntity.this.setChangedAndSync();
        }
    };

    private static final int MARKER_SLOT = 0;
    public static final int SLOT_TUNNEL_KEY = 6;

    public ItemStackHandler getInventory() { return inventory; }

    /**
     * Only slots 1 to 5 are searched. An item in the marker slot or the tunnel key slot never
     * counts as an installed module.
     */
    public boolean hasModule(Item moduleItem) {
        for (int i = 1; i <= 5; i++) {
            if (inventory.getStackInSlot(i).m_150930_(moduleItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Offsets are relative to the controller's facing. right and back are turned into world X and
     * Z by getRelativePos, while up is applied unchanged.
     */
    public record StructurePart(int right, int up, int back, Block expectedBlock) {}

    /**
     * The single SINGULARITY_PORT entry is the one validateTopology links. All entries fit within
     * right −3..3, up −4..2 and back −1..8, which is exactly the box that validateTopology scans
     * for stray blocks.
     */
    public static final List<StructurePart> PATTERN = List.of(
        new StructurePart(0, -1, 8, ModBlocks.SINGULARITY_PORT.get()),
        new StructurePart(-1, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()), new StructurePart(0, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()), new StructurePart(1, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-1, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()), new StructurePart(0, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()), new StructurePart(1, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(-1, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()), new StructurePart(0, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()), new StructurePart(1, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()), new StructurePart(0, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
        new StructurePart(0, -1, 3, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(0, -1, 7, ModBlocks.RESONANCE_ROTOR.get()),
        new StructurePart(-1, -1, 4, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(-2, -1, 5, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(-1, -1, 6, ModBlocks.RESONANCE_ROTOR.get()),
        new StructurePart(1, -1, 4, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(2, -1, 5, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(1, -1, 6, ModBlocks.RESONANCE_ROTOR.get()),
        new StructurePart(0, -2, 4, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(0, -3, 5, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(0, -2, 6, ModBlocks.RESONANCE_ROTOR.get()),
        new StructurePart(0, 0, 4, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(0, 1, 5, ModBlocks.RESONANCE_ROTOR.get()), new StructurePart(0, 0, 6, ModBlocks.RESONANCE_ROTOR.get()),
        new StructurePart(0, -1, 2, ModBlocks.DISTORTION_LIMITER.get()),
        new StructurePart(-1, -1, 2, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(-2, -1, 3, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(-3, -1, 4, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(-3, -1, 5, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(-3, -1, 6, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(-2, -1, 7, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(-1, -1, 8, ModBlocks.DISTORTION_LIMITER.get()),
        new StructurePart(1, -1, 2, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(2, -1, 3, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(3, -1, 4, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(3, -1, 5, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(3, -1, 6, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(2, -1, 7, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(1, -1, 8, ModBlocks.DISTORTION_LIMITER.get()),
        new StructurePart(0, 0, 2, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, 1, 3, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, 2, 4, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, 2, 5, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, 2, 6, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, 1, 7, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, 0, 8, ModBlocks.DISTORTION_LIMITER.get()),
        new StructurePart(0, -2, 2, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, -3, 3, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, -4, 4, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, -4, 5, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, -4, 6, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, -3, 7, ModBlocks.DISTORTION_LIMITER.get()), new StructurePart(0, -2, 8, ModBlocks.DISTORTION_LIMITER.get())
    );

    /**
     * Rotates a pattern offset by facing. For part (1, −1, 8), NORTH gives (1, −1, 8), SOUTH gives
     * (−1, −1, −8), WEST gives (8, −1, −1) and EAST gives (−8, −1, 1). Any other direction leaves
     * X and Z at 0, so every part maps onto the controller's own column.
     */
    public BlockPos getRelativePos(BlockPos corePos, Direction facing, StructurePart part) {
        int x = 0, z = 0;
        switch (facing) {
            case NORTH -> { x = part.right(); z = part.back(); }
            case SOUTH -> { x = -part.right(); z = -part.back(); }
            case WEST  -> { x = part.back(); z = -part.right(); }
            case EAST  -> { x = -part.back(); z = part.right(); }
        }
        return corePos.m_7918_(x, part.up(), z);
    }

    /**
     * Passes only if every PATTERN entry holds its exact block and every other position in the
     * pattern's bounding box is empty or one of three allowed blocks. On success it also points
     * the port at this controller and records it. The first mismatch returns false, and no port
     * link changes.
     */
    public boolean validateTopology(ServerLevel level, BlockPos corePos) {
        // Facing comes from the block state's f_61374_ property, so a rotated controller checks a
        // rotated structure.
        Direction facing = this.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        BlockPos foundPortPos = null;

        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            if (level.m_8055_(targetPos).m_60734_() != part.expectedBlock()) {
                return false;
            }
            if (part.expectedBlock() == ModBlocks.SINGULARITY_PORT.get()) {
                foundPortPos = targetPos;
            }
        }

        // Scans a box 7 × 7 × 10 across the pattern's full span, which is 490 positions. Each
        // position is tested against the whole PATTERN list to see whether it is a part.
        for (int r = -3; r <= 3; r++) {
            for (int u = -4; u <= 2; u++) {
                for (int b = -1; b <= 8; b++) {
                    // The origin is the controller itself and is neither a pattern part nor
                    // required to be empty.
                    if (r == 0 && u == 0 && b == 0) continue;

                    boolean isStructurePart = false;
                    for (StructurePart part : PATTERN) {
                        if (part.right() == r && part.up() == u && part.back() == b) {
                            isStructurePart = true;
                            break;
                        }
                    }

                    if (!isStructurePart) {
                        // A throwaway part with no expected block, used only to reuse the facing
                        // rotation of getRelativePos.
                        StructurePart checkSpace = new StructurePart(r, u, b, null);
                        BlockPos airCheckPos = getRelativePos(corePos, facing, checkSpace);
                        BlockState blockState = level.m_8055_(airCheckPos);

                        // These three block constants may share the bounding box without breaking
                        // the structure.
                        boolean isAllowedRedstone = blockState.m_60713_(Blocks.f_50088_) || 
                                                    blockState.m_60713_(Blocks.f_50328_) || 
                                                    blockState.m_60713_(Blocks.f_50146_);

                        // Any block that fails m_60795_ and is not one of the allowed blocks makes
                        // the whole structure invalid.
                        if (!blockState.m_60795_() && !isAllowedRedstone) {
                            return false;
                        }
                    }
                }
            }
        }

        // Linking runs again on every successful check, so a replaced port gets its master
        // position set on the next pass.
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
     * Clears the port's master position only if a block entity at the remembered position is still
     * a SingularityPortBlockEntity. It then forgets the position in every case.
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

    @Override
    public int receiveEnergyDirect(int maxReceive, boolean simulate) {
        if (cooldownTicks > 0) return 0;

        if (emergencyShutdown) {
            maxReceive = Math.min(maxReceive, 10);
        }

        int received = energyStorage.receiveEnergy(maxReceive, simulate);
        if (received > 0 && !simulate) setChangedAndSync();
        return received;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, GravityControllerBlockEntity be) {
        // The client tick only drives the mechanism sound. All game logic is in serverTick.
        MechanismSoundManager.tick(be);
    }

    /**
     * Order matters. Rifts tick first, then a complete structure is rechecked every 15th tick and
     * an incomplete one every 12th tick. Nothing else runs unless the structure is complete. After
     * that come the cooldown countdown, the hologram, the automatic restart and finally the active
     * work. Both checks can land on the same tick, such as every 60th; a collapse found by the
     * first is then checked again by the second.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, GravityControllerBlockEntity be) {
        if (level.f_46443_) return;
        if (!(level instanceof ServerLevel serverLevel)) return;

        // Runs even while the structure is incomplete, so rifts already started keep progressing
        // after a collapse.
        OverloadExplosionManager.tickActiveRifts(serverLevel, pos);

        // Collapse handling reveals the parts, drains all energy, stops the machine, starts a
        // 100-tick cooldown, unlinks the port, undoes entity effects and cancels pending
        // teleports.
        if (be.isStructureComplete && level.m_46467_() % 15 == 0) {
            if (!be.validateTopology(serverLevel, pos)) {
                Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                be.showStructureBlocks(serverLevel, pos, facing);
                be.isStructureComplete = false;
                // Captured before active is cleared, because only a collapse of a running machine
                // counts as an overload.
                boolean wasActive = be.active;
                be.energyStorage.setEnergy(0);
                be.active = false;
                be.emergencyShutdown = true;
                be.cooldownTicks = 100;

                be.unlinkPort(serverLevel);
                be.clearEffects(serverLevel);
                be.cancelPendingWormholeTeleports(serverLevel);

                // Reads the current state and passes it as both old and new, which pushes an
                // update for the controller's own position.
                BlockState currentState = level.m_8055_(pos);
                level.m_7260_(pos, currentState, currentState, 3);
                be.setChangedAndSync();
                
                if (wasActive) {
                    be.overloadCount++;
                    // The raised count goes straight into the explosion roll. Each running
                    // collapse raises the odds used for the next one.
                    OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount);
                }
            }
        }

        // Detection hides the parts immediately, but it does not start the machine.
        if (level.m_46467_() % 12 == 0 && !be.isStructureComplete) {
            if (be.validateTopology(serverLevel, pos)) {
                be.isStructureComplete = true;
                Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                be.hideStructureBlocks(serverLevel, pos, facing);
                be.setChangedAndSync();
            }
        }

        if (!be.isStructureComplete) return;

        // Syncs on every countdown tick, so the GUI's cooldown at index 5 counts down live.
        if (be.cooldownTicks > 0) {
            be.cooldownTicks--;
            be.setChangedAndSync();
        }

        // Particles outline the marked zone every 5th tick, only while a holo projector module is
        // installed.
        if (be.hasModule(ModItems.MODULE_HOLO_PROJECTOR.get())) {
            if (level.m_46467_() % 5 == 0) {
                AabbParticles.spawnBoxParticles(serverLevel, be.getQuantumZoneBox(), be.hologramColorStart, be.hologramColorMid, be.hologramColorEnd);
            }
        }

        ItemStack marker = be.getMarkerStack();
        
        // An automatic restart happens only after an emergency shutdown, once the cooldown reaches
        // 0. It also needs both marker points, at least 40000 stored energy and the operator
        // router module. Without the router, the machine stays off until it is turned on by other
        // means.
        if (!be.active && !marker.m_41619_() && be.emergencyShutdown && be.cooldownTicks == 0) {
            BlockPos pointA = QuantumMarkerItem.getPointA(marker);
            BlockPos pointB = QuantumMarkerItem.getPointB(marker);
            
            if (pointA != null && pointB != null) {
                int threshold = (int)(be.energyStorage.getMaxEnergyStored() * 0.40);
                if (be.energyStorage.getEnergyStored() >= threshold) {
                    if (be.hasModule(ModItems.MODULE_OPERATOR_ROUTER.get())) {
                        be.active = true;
                        be.emergencyShutdown = false;
                        be.setChangedAndSync();
                    }
                }
            }
        }

        // Active work needs a marker item. Without one, the branch below undoes effects and
        // cancels teleports instead.
        if (be.active && !marker.m_41619_()) {

            if (be.hasModule(ModItems.MODULE_TUNNELING.get())) {
                if (be.wormholeLocalPos != null && be.wormholePartnerPos != null && be.wormholePartnerDim != null) {
                    // Link status is worked out fresh each tick from the partner's live state.
                    // Only a change in the result is stored and synced.
                    boolean fullyLinked = be.computeWormholeFullyLinked(serverLevel);
                    if (be.wormholeFullyLinked != fullyLinked) {
                        be.wormholeFullyLinked = fullyLinked;
                        be.setChangedAndSync();
                    }
                    if (fullyLinked) {
                        be.tickWormhole(serverLevel);
                    } else if (!be.pendingWormholeTeleports.isEmpty()) {

                        be.cancelPendingWormholeTeleports(serverLevel);
                    }
                }
            } else if (!be.pendingWormholeTeleports.isEmpty()) {

                be.cancelPendingWormholeTeleports(serverLevel);
            }

            BlockPos pointA = QuantumMarkerItem.getPointA(marker);
            BlockPos pointB = QuantumMarkerItem.getPointB(marker);

            if (pointA != null && pointB != null) {
                // The core box spans both marked blocks. The expanded box grows it by
                // attractionRadius on every side to collect entities.
                AABB coreBox = new AABB(pointA).m_82367_(new AABB(pointB));
                AABB expandedBox = coreBox.m_82400_(be.attractionRadius);

                // All entities in the expanded box are collected, with no entity excluded.
                List<Entity> entities = serverLevel.m_45933_(null, expandedBox);

                double volume = coreBox.m_82362_() * coreBox.m_82376_() * coreBox.m_82385_();
                float deviation = Math.abs(be.gravityMultiplier - 1.0f);
                int cost = (int) (volume * BASE_COST_PER_BLOCK * (1.0f + deviation * 2.0f));
                // A box with a very small product still costs at least 1 per tick, before the
                // wormhole upkeep is added.
                if (cost < 1) cost = 1;

                if (be.active && be.hasModule(ModItems.MODULE_TUNNELING.get()) && be.wormholeLocalPos != null) {
                    cost += WORMHOLE_MAINTENANCE_COST;
                }

                // Instability is ticked with this tick's full cost before payment, so it runs even
                // on the tick that ends in a shutdown.
                OverloadExplosionManager.tickInstability(serverLevel, pos, coreBox, be.overloadCount, cost);

                // Not a simulation: when the charge succeeds, the energy is gone. When it fails,
                // the overload count rises and the explosion roll happens before any state is
                // reset.
                if (!be.energyStorage.consume(cost, false)) {
                    be.overloadCount++;
                    // When the manager reports an explosion, the method returns at once and skips
                    // the shutdown bookkeeping below.
                    if (OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount)) return;

                    be.energyStorage.setEnergy(0);
                    be.active = false;
                    be.emergencyShutdown = true;
                    be.cooldownTicks = 100;
                    be.clearEffects(serverLevel);
                    be.cancelPendingWormholeTeleports(serverLevel);
                    be.setChangedAndSync();
                    return;
                }

                // Effects are applied only after the tick's energy was paid.
                be.applyEffects(serverLevel, coreBox, expandedBox, entities);
            } else {
                // A marker missing one of its points undoes all effects every tick while active.
                be.clearEffects(serverLevel);
            }
        } else {
            // The emptiness check matters because clearEffects always syncs. Without it, an idle
            // controller would send a block update and a packet every tick.
            if (!be.affectedEntities.isEmpty()) {
                be.clearEffects(serverLevel);
            }

            if (!be.pendingWormholeTeleports.isEmpty()) {
                be.cancelPendingWormholeTeleports(serverLevel);
            }
        }
    }

    /**
     * Online players among the pending entries get their warp ramped back to 0. Any other entity
     * is simply dropped from the map.
     */
    private void cancelPendingWormholeTeleports(ServerLevel level) {
        for (var uuid : pendingWormholeTeleports.keySet()) {
            ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(uuid);
            if (sp != null) {
                ModMessages.sendToPlayer(sp,
                        new SetWormholeWarpPacket(0.0f, WARP_RAMP_TICKS));
            }
        }
        pendingWormholeTeleports.clear();
    }

    /**
     * The link counts only if it is mutual. The partner controller must name this f_58858_ as its
     * controller, this local point as its landing and this dimension as its target. It must also
     * be active with a tunneling module. The caller must ensure wormholeLocalPos is non-null,
     * since it is dereferenced here.
     */
    private boolean computeWormholeFullyLinked(ServerLevel ownLevel) {
        if (wormholePartnerPos == null || wormholePartnerControllerPos == null || wormholePartnerDim == null) {
            return false;
        }
        ServerLevel partnerLevel = ownLevel.m_7654_().m_129880_(wormholePartnerDim);
        // A partner dimension the server cannot return counts as unlinked, not as an error.
        if (partnerLevel == null) return false;

        BlockEntity be = partnerLevel.m_7702_(wormholePartnerControllerPos);
        if (!(be instanceof GravityControllerBlockEntity partner)) return false;

        if (!this.f_58858_.equals(partner.wormholePartnerControllerPos)) return false;
        if (!this.wormholeLocalPos.equals(partner.wormholePartnerPos)) return false;
        if (!ownLevel.m_46472_().equals(partner.wormholePartnerDim)) return false;

        return partner.isActive() && partner.hasModule(ModItems.MODULE_TUNNELING.get());
    }

    private void tickWormhole(ServerLevel level) {
        // The trigger is the block at the local point, grown by 0.4, 0.9 and 0.4 on the three
        // axes.
        AABB trigger = new AABB(wormholeLocalPos).m_82377_(0.4, 0.9, 0.4);
        List<Entity> nearby = level.m_45933_(null, trigger);

        // The clock comes from the one level that m_129783_ returns, not from this level. Cooldown
        // stamps then compare equally for controllers in different dimensions.
        long sharedClock = level.m_7654_().m_129783_().m_46467_();
        Set<UUID> stillInside = new HashSet<>();

        for (Entity en : nearby) {
            // Entities that fail m_6084_ are skipped and are not marked as inside, so their
            // pending entry is dropped below.
            if (!en.m_6084_()) continue;
            // An entity still on teleport cooldown is ignored entirely. Since it is not added to
            // stillInside, it cannot start a countdown and any existing one is discarded.
            if (WormholeTeleportGuard.isOnCooldown(en.m_20148_(), sharedClock)) continue;
            stillInside.add(en.m_20148_());

            Integer remaining = pendingWormholeTeleports.get(en.m_20148_());
            // On first sight, the entity starts its 30-tick countdown, a player gets the warp
            // effect ramped to 1.0 and a sound plays at the portal.
            if (remaining == null) {
                pendingWormholeTeleports.put(en.m_20148_(), WORMHOLE_DELAY_TICKS);
                if (en instanceof ServerPlayer sp) {
                    ModMessages.sendToPlayer(sp,
                            new SetWormholeWarpPacket(1.0f, WARP_RAMP_TICKS));
                }
                level.m_5594_(null, wormholeLocalPos, SoundEvents.f_12288_,
                        SoundSource.PLAYERS, 0.7f, 0.6f);
            } else if (remaining <= 1) {
                // The entry is removed before the teleport, so a failed teleport does not leave a
                // stale countdown.
                pendingWormholeTeleports.remove(en.m_20148_());
                doWormholeTeleport(level, en, sharedClock);
            } else {
                pendingWormholeTeleports.put(en.m_20148_(), remaining - 1);
            }
        }

        // Players who stepped out before their countdown ended get the warp effect ramped back to
        // 0.
        for (var uuid : pendingWormholeTeleports.keySet()) {
            if (!stillInside.contains(uuid)) {

                ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(uuid);
                if (sp != null) {
                    ModMessages.sendToPlayer(sp,
                            new SetWormholeWarpPacket(0.0f, WARP_RAMP_TICKS));
                }
            }
        }
        // Leavers are removed after the notification loop, because removing during that keySet
        // iteration would disturb it.
        pendingWormholeTeleports.keySet().removeIf(uuid -> !stillInside.contains(uuid));
    }

    /**
     * Lands at the middle of the safe block's X and Z. Players move with their rotation kept. A
     * non-player is moved in place when the target level is this level, or sent through
     * changeDimension with DirectTeleporter otherwise. The cooldown stamp at the end makes every
     * controller's tickWormhole skip the entity until WormholeTeleportGuard clears it.
     */
    private void doWormholeTeleport(ServerLevel level, Entity en, long sharedClock) {
        ServerLevel targetLevel = level.m_7654_().m_129880_(wormholePartnerDim);
        // If the partner level is unavailable, the entity is not moved. Its countdown entry was
        // already removed, so the count starts again from 30.
        if (targetLevel == null) return;

        BlockPos safe = findSafeLanding(targetLevel, wormholePartnerPos);
        Vec3 destination = new Vec3(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5);

        level.m_5594_(null, wormholeLocalPos, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.0f, 0.6f);

        if (en instanceof ServerPlayer serverPlayer) {
            serverPlayer.m_8999_(targetLevel, destination.f_82479_, destination.f_82480_, destination.f_82481_, en.m_146908_(), en.m_146909_());
            ModMessages.sendToPlayer(serverPlayer,
                    new SetWormholeWarpPacket(0.0f, WARP_RAMP_TICKS));
            // Wormhole use is recorded for RealityBreachTracker only for players.
            RealityBreachTracker.registerWormholeUse(serverPlayer.m_20148_());
        } else if (level == targetLevel) {
            en.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        } else {
            en.changeDimension(targetLevel, new DirectTeleporter(destination, en.m_146908_()));
        }

        targetLevel.m_5594_(null, safe, SoundEvents.f_11852_,
                SoundSource.PLAYERS, 1.0f, 1.2f);

        WormholeTeleportGuard.markTeleported(en.m_20148_(), sharedClock);
    }

    /**
     * Places the entity exactly at the computed point with the given yaw, its current pitch and
     * Vec3.f_82478_ as motion. The default portal info is ignored, so no portal is searched for or
     * built.
     */
    private static final class DirectTeleporter implements ITeleporter {
        private final Vec3 target;
        private final float yRot;
        DirectTeleporter(Vec3 target, float yRot) { this.target = target; this.yRot = yRot; }

        @Override
        public PortalInfo getPortalInfo(
                Entity entity,
                ServerLevel destWorld,
                Function<ServerLevel, PortalInfo> defaultPortalInfo) {
            return new PortalInfo(target, Vec3.f_82478_, yRot, entity.m_146909_());
        }
    }

    /**
     * Climbs from the target for up to 10 positions and returns the first one where both that
     * block and the one above fail m_60828_. For example, if y 64 and 65 pass and 66 and 67 fail,
     * the result is y 66. If none of the 10 fit, the original target is returned unchanged.
     */
    private BlockPos findSafeLanding(ServerLevel level, BlockPos target) {
        BlockPos.MutableBlockPos pos = target.m_122032_();
        for (int i = 0; i < 10; i++) {
            if (!level.m_8055_(pos).m_60828_(level, pos) &&
                !level.m_8055_(pos.m_7494_()).m_60828_(level, pos.m_7494_())) {
                return pos.m_7949_();
            }
            pos.m_122173_(Direction.UP);
        }
        return target;
    }

    /**
     * Works in three steps. First, tracked entities that left the expanded box or can no longer be
     * found are dropped, and those still loaded have their effects reset and synced. Next, every
     * entity found this tick is added. Last, effects are applied to tracked entities whose box
     * still meets the expanded box. A sync is sent every time this runs, which is every paid
     * active tick.
     */
    private void applyEffects(ServerLevel serverLevel, AABB coreBox, AABB expandedBox, List<Entity> entities) {
        affectedEntities.removeIf(uuid -> {
            Entity e = serverLevel.m_8791_(uuid);
            if (e != null && e.m_20191_().m_82381_(expandedBox)) {
                return false;
            }

            if (e != null) {
                e.m_20242_(false);
                
                if (e instanceof LivingEntity living) {
                    AttributeInstance attr = living.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
                    if (attr != null) attr.m_22120_(GRAVITY_MOD_ID);
                } 
                
                if (e instanceof IGravityAffected affected) {
                    affected.solrelix$resetCustomGravity();
                    affected.solrelix$resetPointGravity();
                    
                    // A departing entity is told to use an upward unit vector with the custom flag
                    // off, and point gravity is switched off.
                    ModMessages.sendToClientsTrackingEntityAndSelf(e, new SyncGravityVectorPacket(e.m_19879_(), new Vec3(0, 1, 0), false));
                    ModMessages.sendToClientsTrackingEntityAndSelf(e, new SyncPointGravityPacket(e.m_19879_(), Vec3.f_82478_, 0.0, false, false));
                }
            }
            return true;
        });

        for (Entity entity : entities) {
            affectedEntities.add(entity.m_20148_());
        }

        for (UUID uuid : affectedEntities) {
            Entity entity = serverLevel.m_8791_(uuid);
            if (entity != null && entity.m_20191_().m_82381_(expandedBox)) {
                applyEffectToEntity(entity, coreBox);
            }
        }
        setChangedAndSync();
    }

    /**
     * Force is 0.08 × multiplier along the chosen axis. For example, a multiplier of 2.5 with
     * direction 3 gives (0, 0, 0.2).
     */
    private Vec3 getGravityVector() {
        double force = 0.08 * this.gravityMultiplier;
        return switch (this.gravityDirection) {
            case 1 -> new Vec3(0, force, 0);
            case 2 -> new Vec3(0, 0, -force);
            case 3 -> new Vec3(0, 0, force);
            case 4 -> new Vec3(-force, 0, 0);
            case 5 -> new Vec3(force, 0, 0);
            default -> new Vec3(0, -force, 0);
        };
    }

    /**
     * Only IGravityAffected entities are handled. Inside the core, vector mode decides between the
     * attribute path and the vector path. Outside it, core effects are removed. Point gravity
     * applies only between the core box and a fixed 60-wide cube around the core's centre. An
     * entity in the expanded box but more than 30 from the centre on some axis gets no point
     * force.
     */
    private void applyEffectToEntity(Entity entity, AABB coreBox) {
        if (!(entity instanceof IGravityAffected affected)) return;
        
        Vec3 center = coreBox.m_82399_();
        AABB magnetArea = new AABB(
            center.f_82479_ - 30, center.f_82480_ - 30, center.f_82481_ - 30,
            center.f_82479_ + 30, center.f_82480_ + 30, center.f_82481_ + 30
        );
        boolean isInsideCore = coreBox.m_82381_(entity.m_20191_());
        boolean isInsideMagnet = magnetArea.m_82381_(entity.m_20191_());
        
        // Point force scales with the multiplier. A multiplier of 2.0 gives 0.03 and a multiplier
        // of 0 gives no force.
        double baseForce = 0.015 * this.gravityMultiplier;
        
        if (isInsideCore) {
            // In attribute mode, any custom vector left over from vector mode is cleared and
            // synced first, so the two mechanisms never stack.
            if (!isVectorMode()) {
                if (affected.solrelix$hasCustomGravity()) {
                    affected.solrelix$resetCustomGravity();
                    if (this.f_58857_ instanceof ServerLevel) {
                        ModMessages.INSTANCE.send(PacketDistributor.TRACKING_CHUNK.with(() -> this.f_58857_.m_46745_(this.f_58858_)),
                            new SyncGravityVectorPacket(entity.m_19879_(), Vec3.f_82478_, false));
                    }
                }
                
                if (entity instanceof LivingEntity living) {
                    AttributeInstance gravityAttr = living.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
                    if (gravityAttr != null) {
                        if (this.gravityMultiplier == 0.0f) {
                            // Gravité nulle : on retire le modificateur et on désactive la gravité
                            gravityAttr.m_22120_(GRAVITY_MOD_ID);
                            living.m_20242_(true);
                        } else {
                            living.m_20242_(false);
                            // MULTIPLY_BASE adds base × amount, so an amount of multiplier − 1
                            // gives base × multiplier. A multiplier of 0.5 gives −0.5 and halves
                            // gravity.
                            double targetAmount = this.gravityMultiplier - 1.0;
                            
                            AttributeModifier existing = gravityAttr.m_22111_(GRAVITY_MOD_ID);
                            // The modifier is replaced only when missing or different, which
                            // avoids rebuilding the attribute every tick.
                            if (existing == null || existing.m_22218_() != targetAmount) {
                                gravityAttr.m_22120_(GRAVITY_MOD_ID);
                                gravityAttr.m_22118_(new AttributeModifier(
                                    GRAVITY_MOD_ID,
                                    "Zone Gravity",
                                    targetAmount,
                                    AttributeModifier.Operation.MULTIPLY_BASE
                                ));
                            }
                        }
                    }
                } else {
                    // Non-living entities are handled by the client instead. They get
                    // Vec3.f_82478_ as a custom vector, the multiplier is stored, and (0,
                    // multiplier, 0) is sent to tracking clients.
                    entity.m_20242_(false);
                    affected.solrelix$applyCustomGravity(Vec3.f_82478_);
                    affected.solrelix$setClientItemMultiplier(this.gravityMultiplier);
                    
                    if (this.f_58857_ instanceof ServerLevel) {
                        Vec3 containerVector = new Vec3(0, this.gravityMultiplier, 0);
                        ModMessages.sendToClientsTrackingEntityAndSelf(entity, new SyncGravityVectorPacket(entity.m_19879_(), containerVector, false));
                    }
                }
            } else {
                // Vector mode first strips the attribute modifier, so the vector is the only
                // gravity change on living entities.
                if (entity instanceof LivingEntity living) {
                    AttributeInstance gravityAttr = living.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
                    if (gravityAttr != null) gravityAttr.m_22120_(GRAVITY_MOD_ID);
                    living.m_20242_(false);
                }
                
                Vec3 vec = getGravityVector();
                // The vector is reapplied and sent only when it is absent or differs from the
                // stored one, so steady state sends no packets.
                if (!affected.solrelix$hasCustomGravity() || !affected.solrelix$getCustomGravityVec().equals(vec)) {
                    affected.solrelix$applyCustomGravity(vec);
                    if (this.f_58857_ instanceof ServerLevel) {
                        ModMessages.INSTANCE.send(PacketDistributor.TRACKING_CHUNK.with(() -> this.f_58857_.m_46745_(this.f_58858_)),
                            new SyncGravityVectorPacket(entity.m_19879_(), vec, true));
                    }
                }
            }
        } else {
            // Outside the core box but still tracked, the entity loses the modifier and any custom
            // vector. Point gravity is decided separately below.
            if (entity instanceof LivingEntity living) {
                AttributeInstance gravityAttr = living.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
                if (gravityAttr != null) gravityAttr.m_22120_(GRAVITY_MOD_ID);
                living.m_20242_(false);
            }
            
            if (affected.solrelix$hasCustomGravity()) {
                affected.solrelix$resetCustomGravity();
                if (this.f_58857_ instanceof ServerLevel) {
                    ModMessages.INSTANCE.send(PacketDistributor.TRACKING_CHUNK.with(() -> this.f_58857_.m_46745_(this.f_58858_)),
                        new SyncGravityVectorPacket(entity.m_19879_(), Vec3.f_82478_, false));
                }
            }
        }
        
        // Pull or push works only outside the core. An entity already under point gravity is
        // updated only if the centre or the push direction changed.
        if (this.attractionMode != 0 && isInsideMagnet && !isInsideCore) {
            boolean isPush = this.attractionMode == 2;
            
            if (!affected.solrelix$isPointGravity() || !affected.solrelix$getGravityCenter().equals(center) || affected.solrelix$isPushGravity() != isPush) {
                affected.solrelix$applyPointGravity(center, baseForce, isPush);
                if (this.f_58857_ instanceof ServerLevel) {
                    ModMessages.INSTANCE.send(PacketDistributor.TRACKING_CHUNK.with(() -> this.f_58857_.m_46745_(this.f_58858_)),
                        new SyncPointGravityPacket(entity.m_19879_(), center, baseForce, isPush, true));
                }
            }
        } else {
            // Leaving the attraction band switches point gravity off once, and this is synced to
            // the entity and its trackers.
            if (affected.solrelix$isPointGravity()) {
                affected.solrelix$resetPointGravity();
                if (this.f_58857_ instanceof ServerLevel) {
                    ModMessages.sendToClientsTrackingEntityAndSelf(entity, new SyncPointGravityPacket(entity.m_19879_(), Vec3.f_82478_, 0.0, false, false));
                }
            }
        }
    }

    /**
     * Resets every tracked entity that can still be found. Living entities lose the modifier and
     * IGravityAffected ones lose both custom effects, with syncs sent. Entities that cannot be
     * found are forgotten without being reset.
     */
    private void clearEffects(ServerLevel serverLevel) {
        for (UUID uuid : affectedEntities) {
            Entity entity = serverLevel.m_8791_(uuid);
            if (entity instanceof LivingEntity living) {
                AttributeInstance attr = living.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
                if (attr != null) attr.m_22120_(GRAVITY_MOD_ID);
                living.m_20242_(false);
            }
            if (entity instanceof IGravityAffected affected) {
                affected.solrelix$resetCustomGravity();
                affected.solrelix$resetPointGravity();
                ModMessages.sendToClientsTrackingEntityAndSelf(entity, new SyncGravityVectorPacket(entity.m_19879_(), Vec3.f_82478_, false));
                ModMessages.sendToClientsTrackingEntityAndSelf(entity, new SyncPointGravityPacket(entity.m_19879_(), Vec3.f_82478_, 0.0, false, false));
            } 
        }
        affectedEntities.clear();
        setChangedAndSync();
    }
    
    public void cycleAttractionMode() {
        // The mode cycles 0 → 1 → 2 → 0.
        this.attractionMode = (this.attractionMode + 1) % 3;
        setChangedAndSync();
    }

    public void changeAttractionRadius(int delta) {
        // The radius is kept between 1 and 30. For example, 28 + 5 gives 30 and 2 − 5 gives 1.
        this.attractionRadius = Math.max(1, Math.min(30, this.attractionRadius + delta));
        setChangedAndSync();
    }

    @Override
    public boolean isActive() { return active; }

    /**
     * The start sound plays on every call, whether turning on or off. Turning off also clears
     * emergencyShutdown, so the automatic restart in serverTick will not bring the machine back.
     * It also undoes all entity effects.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (f_58857_ instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, f_58858_, ModSounds.START_RINGS.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        }
        if (!active) {
            emergencyShutdown = false;
            if (f_58857_ != null && !f_58857_.f_46443_ && f_58857_ instanceof ServerLevel serverLevel) {
                clearEffects(serverLevel); 
            }
        }
        setChangedAndSync();
    }

    public float getGravityMultiplier() { return gravityMultiplier; }

    public void setGravityMultiplier(float multiplier) {
        // Values are clamped to between 0 and 5, so 7.5 becomes 5 and −1 becomes 0.
        this.gravityMultiplier = Math.max(0.0f, Math.min(5.0f, multiplier));
        setChangedAndSync();
    }

    /**
     * There is no range check here. Any value outside 1 to 5 acts as downward in getGravityVector.
     */
    public void setGravityDirection(int dir) { 
        this.gravityDirection = dir; 
        setChangedAndSync(); 
    }

    /**
     * The marker always lives in inventory slot 0. Anything that changes that slot changes the
     * zone.
     */
    public ItemStack getMarkerStack() { return inventory.getStackInSlot(MARKER_SLOT); }

    public void setMarkerStack(ItemStack stack) {
        // Stores the stack from stack.m_41777_() instead of the passed instance.
        inventory.setStackInSlot(MARKER_SLOT, stack.m_41777_());
        setChangedAndSync();
    }

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }

    @Override
    public void m_7651_() {
        // Pas d'explosion forcée quand le chunk se décharge : seulement si le bloc a réellement été retiré.
        if (!this.isUnloading) {
            if (this.active && f_58857_ != null && !f_58857_.f_46443_ && f_58857_ instanceof ServerLevel serverLevel) {
                if (!f_58857_.m_8055_(f_58858_).m_60713_(ModBlocks.GRAVITY_CONTROLLER.get()) &&
                    !OverloadExplosionManager.isSelfDestructing(f_58858_)) {
                    OverloadExplosionManager.forceExplode(serverLevel, f_58858_, this.overloadCount);
                }
            }
        }
        super.m_7651_();
    }

    /**
     * Set only by onChunkUnloaded, which runs before the removal callback during an unload, and it
     * is never cleared.
     */
    private boolean isUnloading = false;

    @Override
    public void onChunkUnloaded() {
        this.isUnloading = true;
        super.onChunkUnloaded();
    }

    /**
     * Every state change funnels through here. It marks the block entity for saving and, on the
     * server only, pushes a block update and sends the multiplier and vector mode to clients
     * tracking the chunk. It runs on every paid active tick through applyEffects.
     */
    private void setChangedAndSync() {
        m_6596_(); 
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
            ModMessages.INSTANCE.send(
                PacketDistributor.TRACKING_CHUNK.with(() -> f_58857_.m_46745_(f_58858_)), 
                new SyncBlockEntityGravityPacket(f_58858_, gravityMultiplier, isVectorMode)
            );
        }
    }

    public boolean isVectorMode() { return isVectorMode; }
    /**
     * Changes the flag without calling setChangedAndSync, unlike toggleVectorMode.
     */
    public void setVectorMode(boolean vectorMode) { isVectorMode = vectorMode; }

    public void toggleVectorMode() {
        this.isVectorMode = !this.isVectorMode;
        setChangedAndSync();
    }

    @Override
    public boolean isStructureComplete() { return isStructureComplete; }

    @Override
    public int getOverloadCount() { return overloadCount; }
    @Override
    public void setOverloadCount(int count) { this.overloadCount = count; }
    /**
     * The chance is worked out from the current overload count, which is the count the next
     * failure roll would face.
     */
    public float getNextExplosionChance() { return OverloadExplosionManager.computeExplosionChance(overloadCount); }

    /**
     * Setting or clearing the local point syncs it, which changes container index 16.
     */
    public void setWormholeLocalPos(@Nullable BlockPos pos) {
        this.wormholeLocalPos = pos;
        setChangedAndSync();
    }

    /**
     * Keeps wormholeLocalPos, so container index 16 drops to 1 while the local point stays
     * configured.
     */
    public void clearWormholeLink() {
        this.wormholePartnerPos = null;
        this.wormholePartnerControllerPos = null;
        this.wormholePartnerDim = null;
        this.wormholeFullyLinked = false;
        setChangedAndSync();
    }

    /**
     * The link starts as not fully linked. The next active tick with the tunneling module works
     * out the real status.
     */
    public void linkWormhole(BlockPos partnerPos, ResourceKey<Level> partnerDim,
                             BlockPos partnerControllerPos) {
        this.wormholePartnerPos = partnerPos;
        this.wormholePartnerDim = partnerDim;
        this.wormholePartnerControllerPos = partnerControllerPos;
        this.wormholeFullyLinked = false;
        setChangedAndSync();
    }

    @Nullable public BlockPos getWormholeLocalPos() { return wormholeLocalPos; }
    @Nullable public BlockPos getWormholePartnerPos() { return wormholePartnerPos; }
    public boolean isWormholeFullyLinked() { return wormholeFullyLinked; }
    @Nullable public ResourceKey<Level> getWormholePartnerDim() { return wormholePartnerDim; }

    /**
     * Uses the same volume and deviation formula as serverTick to give the GUI a per-tick figure.
     * It returns 0 when there is no marker or a point is missing.
     */
    public int getEnergyCost() {
        ItemStack marker = getMarkerStack();
        if (marker.m_41619_()) return 0;
        BlockPos posA = QuantumMarkerItem.getPointA(marker);
        BlockPos posB = QuantumMarkerItem.getPointB(marker);
        if (posA == null || posB == null) return 0;
        AABB coreBox = new AABB(posA).m_82367_(new AABB(posB));
        double volume = coreBox.m_82362_() * coreBox.m_82376_() * coreBox.m_82385_();
        float deviation = Math.abs(gravityMultiplier - 1.0f);
        int cost = (int) (volume * BASE_COST_PER_BLOCK * (1.0f + deviation * 2.0f));
        if (active && hasModule(ModItems.MODULE_TUNNELING.get()) && wormholeLocalPos != null) {
            cost += WORMHOLE_MAINTENANCE_COST;
        }
        return Math.max(cost, 1);
    }
    
    /**
     * Box from the smaller to the larger corner, plus 1, so both marked blocks are fully included.
     * For example, A at (0, 64, 0) and B at (2, 66, −3) give (0, 64, −3) to (3, 67, 1).
     */
    @Nullable
    public AABB getQuantumZoneBox() {
        ItemStack marker = getMarkerStack();
        if (marker.m_41619_()) return null;
        
        BlockPos posA = QuantumMarkerItem.getPointA(marker);
        BlockPos posB = QuantumMarkerItem.getPointB(marker);
        
        if (posA == null || posB == null) return null;
        
        double minX = Math.min(posA.m_123341_(), posB.m_123341_());
        double minY = Math.min(posA.m_123342_(), posB.m_123342_());
        double minZ = Math.min(posA.m_123343_(), posB.m_123343_());
        
        double maxX = Math.max(posA.m_123341_(), posB.m_123341_()) + 1.0;
        double maxY = Math.max(posA.m_123342_(), posB.m_123342_()) + 1.0;
        double maxZ = Math.max(posA.m_123343_(), posB.m_123343_()) + 1.0;
        
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private final LazyOptional<IItemHandler> inventoryOptional = LazyOptional.of(() -> inventory);

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The item handler is given for every side, including null. Other capabilities fall
        // through to the superclass.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return inventoryOptional.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // Both held optionals are invalidated, so cached handles held by neighbours stop resolving
        // after removal.
        super.invalidateCaps();
        energyOptional.invalidate();
        inventoryOptional.invalidate();
    }

    /**
     * Writes the persistent state. Wormhole positions are stored as packed longs and the dimension
     * as its location string. Each wormhole key is written only when its field is non-null.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Energy", energyStorage.serializeNBT());
        tag.m_128379_("Active", active);
        tag.m_128379_("EmergencyShutdown", emergencyShutdown);
        tag.m_128350_("GravityMultiplier", gravityMultiplier);
        tag.m_128405_("GravityDirection", gravityDirection);
        tag.m_128405_("AttractionMode", attractionMode);
        tag.m_128405_("AttractionRadius", attractionRadius);
        tag.m_128379_("IsVectorMode", isVectorMode);
        tag.m_128365_("Inventory", inventory.serializeNBT());
        tag.m_128379_("IsStructureComplete", isStructureComplete);
        tag.m_128405_("OverloadCount", overloadCount);
        tag.m_128405_("HoloStart", hologramColorStart);
        tag.m_128405_("HoloMid", hologramColorMid);
        tag.m_128405_("HoloEnd", hologramColorEnd);
        if (wormholeLocalPos != null) tag.m_128356_("WormholeLocalPos", wormholeLocalPos.m_121878_());
        if (wormholePartnerPos != null) tag.m_128356_("WormholePartnerPos", wormholePartnerPos.m_121878_());
        if (wormholePartnerControllerPos != null) tag.m_128356_("WormholePartnerControllerPos", wormholePartnerControllerPos.m_121878_());
        if (wormholePartnerDim != null) tag.m_128359_("WormholePartnerDim", wormholePartnerDim.m_135782_().toString());
        tag.m_128379_("WormholeFullyLinked", wormholeFullyLinked);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Loading the hologram colours falls back to the defaults when a key is missing. Wormhole
        // keys that are absent become null.
        energyStorage.deserializeNBT(tag.m_128423_("Energy"));
        active = tag.m_128471_("Active");
        emergencyShutdown = tag.m_128471_("EmergencyShutdown");
        gravityMultiplier = tag.m_128457_("GravityMultiplier");
        gravityDirection = tag.m_128451_("GravityDirection");
        attractionMode = tag.m_128451_("AttractionMode");
        attractionRadius = tag.m_128451_("AttractionRadius");
        isVectorMode = tag.m_128471_("IsVectorMode");
        
        if (tag.m_128441_("Inventory")) {
            inventory.deserializeNBT(tag.m_128469_("Inventory"));
            // Deserializing can shrink the handler to the stored size. A stored inventory with
            // fewer than 7 slots is copied out, the handler is grown to 7 and the stacks are put
            // back, so slots 6 and up always exist.
            if (inventory.getSlots() < 7) {
                ItemStack[] loaded = new ItemStack[inventory.getSlots()];
                for (int i = 0; i < loaded.length; i++) loaded[i] = inventory.getStackInSlot(i);
                inventory.setSize(7);
                for (int i = 0; i < loaded.length; i++) inventory.setStackInSlot(i, loaded[i]);
            }
        }
        isStructureComplete = tag.m_128471_("IsStructureComplete");
        overloadCount = tag.m_128451_("OverloadCount");
        hologramColorStart = tag.m_128441_("HoloStart") ? tag.m_128451_("HoloStart") : 0x00FFFF;
        hologramColorMid = tag.m_128441_("HoloMid") ? tag.m_128451_("HoloMid") : 0xFFFF00;
        hologramColorEnd = tag.m_128441_("HoloEnd") ? tag.m_128451_("HoloEnd") : 0xFF00FF;
        wormholeLocalPos = tag.m_128441_("WormholeLocalPos") ? BlockPos.m_122022_(tag.m_128454_("WormholeLocalPos")) : null;
        wormholePartnerPos = tag.m_128441_("WormholePartnerPos") ? BlockPos.m_122022_(tag.m_128454_("WormholePartnerPos")) : null;
        wormholePartnerControllerPos = tag.m_128441_("WormholePartnerControllerPos") ? BlockPos.m_122022_(tag.m_128454_("WormholePartnerControllerPos")) : null;
        wormholePartnerDim = tag.m_128441_("WormholePartnerDim") ? ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("WormholePartnerDim"))) : null;
        wormholeFullyLinked = tag.m_128471_("WormholeFullyLinked");
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries the full save data, so a client that loads the chunk sees energy,
        // mode, wormhole and inventory state.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Sends the block entity data packet built from this block entity whenever a block update
        // for its position is flushed.
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Component m_5446_() {
        // The menu title comes from this translation key.
        return Component.m_237115_("block.solrelix.gravity_controller");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inventory, @NotNull Player player) {
        // The menu gets this block entity and the shared ContainerData, so GUI reads and writes go
        // through the index layout above.
        return new GravityControllerMenu(containerId, inventory, this, this.containerData);
    }
}
