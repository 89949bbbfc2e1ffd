/*
 * Runs a multiblock machine that applies per-block and per-item property overrides inside a cuboid
 * zone. The zone comes from the marker item in slot 0, and the overrides hold only while the
 * 61-cell structure stands and the machine has power. serverTick does the work: it rechecks or
 * forms the structure on fixed tick intervals, drains activeEnergyCost each tick, and triggers
 * overloads and shutdowns through OverloadExplosionManager. It also refreshes zone lighting and
 * spreads blocks. Every override setter, marker change or removal reruns recalculateEnergyCost,
 * and the nullable getters answer only while active and complete. State is saved to and restored
 * from NBT, and an 18-slot ContainerData shows it to the menu.
 */
package com.solrelix.block.entity;

import com.solrelix.client.sound.MechanismSoundManager;
import com.solrelix.energy.ModEnergyStorage;
import com.solrelix.init.ModBlockEntities;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.init.ModSounds;
import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.menu.PropertyCorrectorMenu;
import com.solrelix.util.AabbParticles;
import com.solrelix.util.IHologramColored;
import com.solrelix.util.IMechanismSoundSource;
import com.solrelix.util.IMultiblockMaster;
import com.solrelix.util.OverloadExplosionManager;
import com.solrelix.util.ShapeRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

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

public class PropertyCorrectorBlockEntity extends BlockEntity implements IMultiblockMaster, GeoBlockEntity, MenuProvider, IHologramColored, IMechanismSoundSource {

    /**
     * Limits of the energy store. CAPACITY also sets the 40% restart threshold in serverTick:
     * 100,000 × 0.40 = 40,000.
     */
    public static final int CAPACITY = 100_000;
    public static final int MAX_TRANSFER = 500;
    /**
     * Cost per standard override or per ordinary special key. Special keys in the expensive set
     * cost 3000 each instead, as recalculateEnergyCost shows.
     */
    public static final int BASE_COST_PER_OVERRIDE = 150;

    /**
     * Ticks left during which receiveEnergyDirect accepts nothing. It is set to 100 on a structure
     * break or energy starvation, and to 120 on an overlapping start. It counts down once per tick
     * only while the structure is complete.
     */
    private int cooldownTicks = 0;
    /**
     * Overloads so far. It rises on each starvation, and on each break while active, and is passed
     * to OverloadExplosionManager to roll explosions and to compute the chance shown in data slot
     * 12.
     */
    private int overloadCount = 0;
    /**
     * True after a forced shutdown. It caps incoming energy at 10 per call, and it is the only
     * state from which serverTick restarts the machine on its own.
     */
    private boolean emergencyShutdown = false;
    /**
     * Set only when a 12-tick formation check passes validateTopology, and cleared when a 15-tick
     * recheck fails. It gates the ticking work and every override getter.
     */
    private boolean isStructureComplete = false;
    /**
     * Position of the port that validateTopology pointed at this core, kept so unlinkPort can
     * clear the link later. It is null when no port is linked.
     */
    private BlockPos linkedPortPos = null;
    /**
     * Marks that block light in the zone must be recomputed. serverTick consumes it in one of two
     * places, depending on whether the machine is active.
     */
    private boolean lightNeedsUpdate = false;

    /**
     * Each hologram color setter stores the packed value and then syncs, so clients and the holo
     * particles drawn in serverTick see the change.
     */
    @Override
    public void setHologramColorStart(int rgb) { this.hologramColorStart = rgb; setChangedAndSync(); }
    @Override
    public void setHologramColorEnd(int rgb) { this.hologramColorEnd = rgb; setChangedAndSync(); }
    @Override
    public void setHologramColorMid(int rgb) { this.hologramColorMid = rgb; setChangedAndSync(); }
    @Override
    public int getHologramColorMid() { return this.hologramColorMid; }
    @Override
    public int getHologramColorStart() { return this.hologramColorStart; }
    @Override
    public int getHologramColorEnd() { return this.hologramColorEnd; }

    /**
     * Uses this entity's m_6596_ as the storage callback, the same call that setChangedAndSync
     * makes first.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(CAPACITY, MAX_TRANSFER, this::m_6596_);
    /**
     * Invalidated together with the item handler in invalidateCaps. getCapability answers only
     * ITEM_HANDLER itself and passes other capabilities to the superclass.
     */
    private final LazyOptional<ModEnergyStorage> energyOptional = LazyOptional.of(() -> energyStorage);

    /**
     * Whether overrides and energy draw are running. The override getters return null while this
     * flag or the structure flag is false.
     */
    private boolean active = false;
    /**
     * Per-tick energy drain cached by recalculateEnergyCost. Data slots 10 and 17 also report it.
     */
    private int activeEnergyCost = 0;
    /**
     * Default colors. load restores these when a saved tag lacks the matching Holo key.
     */
    private int hologramColorStart = 0x0000FFFF;
    private int hologramColorMid = 0x00FFFF00;
    private int hologramColorEnd = 0x00FF00FF;

    /**
     * One map per property that can be overridden, keyed by block or item. Values are stored as
     * given, except light, which is clamped to 0..15. Each entry adds to the energy cost and to
     * the count in data slot 5.
     */
    private final Map<Block, Float> hardnessOverrides = new HashMap<>();
    private final Map<Block, Float> resistanceOverrides = new HashMap<>();
    private final Map<Block, Integer> flammabilityOverrides = new HashMap<>();
    private final Map<Block, Integer> firespeedOverrides = new HashMap<>();
    private final Map<Block, Float> frictionOverrides = new HashMap<>();
    private final Map<Block, Integer> lightOverrides = new HashMap<>();
    private final Map<Item, Double> attackDamageOverrides = new HashMap<>();
    private final Map<Item, Double> attackSpeedOverrides = new HashMap<>();
    private final Map<Item, Double> attackKnockbackOverrides = new HashMap<>();
    private final Map<Item, Double> entityReachOverrides = new HashMap<>();
    private final Map<Item, Double> blockReachOverrides = new HashMap<>();
    private final Map<Item, Double> armorOverrides = new HashMap<>();
    private final Map<Item, Double> armorToughnessOverrides = new HashMap<>();
    private final Map<Item, Double> knockbackResistanceOverrides = new HashMap<>();
    private final Map<Item, Float> digSpeedOverrides = new HashMap<>();

    /**
     * Tracks the slot-1 stack. onContentsChanged replaces it only when the new stack differs under
     * its comparison. Data slot 4 reports whether it is empty.
     */
    private ItemStack targetItem = ItemStack.f_41583_;

    @Override
    public boolean isActive() { return active; }

    /**
     * Seven slots: 0 holds the zone marker, 1 the target item, and 2 through 6 the modules that
     * hasModule checks.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(7) {
        @Override
        protected void onContentsChanged(int slot) {
            // The marker's zone volume scales the energy cost, so a marker change reprices the
            // current overrides at once.
            if (slot == 0) recalculateEnergyCost();
            if (slot == 1) {
                ItemStack newTarget = getStackInSlot(1);
                // targetItem changes only when the stacks differ under this comparison, so an
                // unchanged stack keeps the reference already stored.
                if (!ItemStack.m_41728_(targetItem, newTarget)) {
                    targetItem = newTarget.m_41777_();
                }
            }
            // Every slot change, modules included, is marked for saving and pushed to clients.
            setChangedAndSync();
        }
    };

    /**
     * Same instance that getCapability hands out for ITEM_HANDLER.
     */
    public ItemStackHandler getInventory() { return inventory; }

    /**
     * Scans only module slots 2..6, so a module placed in the marker or target slot does not
     * count. Any one matching stack is enough.
     */
    public boolean hasModule(Item moduleItem) {
        for (int i = 2; i <= 6; i++) {
            if (inventory.getStackInSlot(i).m_150930_(moduleItem)) return true;
        }
        return false;
    }

    /**
     * Integer view of the machine for the menu. Slots 0 and 10 carry whole ints, while 16 and 17
     * carry the bits above the low 16 of energy and cost. For example, 100,000 >> 16 = 1 and
     * 13,137 >> 16 = 0, so the high part of values beyond 65,535 is also available on its own.
     */
    private final ContainerData containerData = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored();
                case 1 -> energyStorage.getMaxEnergyStored();
                case 2 -> active ? 1 : 0;
                // 1 whenever slot 0 holds any stack, whether or not both of its points are set.
                case 3 -> getMarkerStack().m_41619_() ? 0 : 1;
                case 4 -> targetItem.m_41619_() ? 0 : 1;
                // Total of all override entries plus every key across all special property maps.
                // Unlike the cost formula, expensive keys count as one here.
                case 5 -> hardnessOverrides.size() + resistanceOverrides.size() + flammabilityOverrides.size() + firespeedOverrides.size() + frictionOverrides.size() + lightOverrides.size() + attackDamageOverrides.size() + attackSpeedOverrides.size() + attackKnockbackOverrides.size() + entityReachOverrides.size() + blockReachOverrides.size() + digSpeedOverrides.size() + armorOverrides.size() + armorToughnessOverrides.size() + knockbackResistanceOverrides.size() + specialProperties.values().stream().mapToInt(Map::size).sum();
                case 6 -> cooldownTicks;
                case 7 -> emergencyShutdown ? 1 : 0;
                case 8 -> resistanceOverrides.size();
                case 9 -> flammabilityOverrides.size();
                case 10 -> activeEnergyCost;
                case 11 -> overloadCount;
                // The chance from computeExplosionChance rounded to the nearest int, so 12.5
                // becomes 13. Whatever scale that method returns passes through unchanged.
                case 12 -> Math.round(getNextExplosionChance());
                case 13 -> hologramColorStart;
                case 14 -> hologramColorEnd;
                case 15 -> hologramColorMid;
                case 16 -> energyStorage.getEnergyStored() >> 16;
                case 17 -> activeEnergyCost >> 16;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Only energy and the active flag can be written back, and other indices are ignored.
            // Writing index 2 sets the flag directly, without setActive's overlap check, sound or
            // light refresh.
            switch (index) {
                case 0 -> energyStorage.setEnergy(value);
                // Any non-zero value switches the machine on.
                case 2 -> active = value != 0;
            }
        }

        @Override
        public int m_6499_() { return 18; }
    };

    public ContainerData getContainerData() { return containerData; }

    /**
     * The type comes from the registered PROPERTY_CORRECTOR block entity type. No saved state is
     * read here; load fills it in.
     */
    public PropertyCorrectorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PROPERTY_CORRECTOR.get(), pos, state);
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with zero transition ticks, driven by predicate.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public AABB getRenderBoundingBox() {
        // A 128-block cube centred on the core, ±64 on each axis, so render culling keeps the
        // entity while any part of that cube is in view.
        return new AABB(
                f_58858_.m_123341_() - 64, f_58858_.m_123342_() - 64, f_58858_.m_123343_() - 64,
                f_58858_.m_123341_() + 64, f_58858_.m_123342_() + 64, f_58858_.m_123343_() + 64
        );
    }

    private PlayState predicate(AnimationState<PropertyCorrectorBlockEntity> event) {
        // The working loop plays only while the machine is active and its structure is complete.
        if (isActive() && isStructureComplete()) {
            event.getController().setAnimation(RawAnimation.begin().thenLoop("working"));
            return PlayState.CONTINUE;
        }
        // Resets before stopping, so a later start begins the loop from its first frame.
        event.getController().forceAnimationReset();
        return PlayState.STOP;
    }

    /**
     * One structure cell, given as offsets right, up and back from the core in the core's own
     * frame. getRelativePos turns these into world offsets.
     */
    public record StructurePart(int right, int up, int back, Block expectedBlock) {}

    /**
     * 61 cells in total: 1 singularity port, 34 chassis blocks on the lower layer, 17 matter
     * stasis blocks on the back and side walls, and 9 interceptors in three columns. Every cell
     * lies inside the box r -3..3, u -1..2, b -3..2 that validateTopology scans, and none is the
     * core cell (0,0,0).
     */
    public static final List<StructurePart> PATTERN = List.of(

            new StructurePart(0, 0, -3, ModBlocks.SINGULARITY_PORT.get()),

            new StructurePart(-1, -1, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -1, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -1, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(3, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(-3, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(-2, -1, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -1, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -1, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -1, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -1, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(-2, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -1, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(-2, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -1, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(-2, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -1, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(-2, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -1, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),

            new StructurePart(-1, 0, -3, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(1, 0, -3, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(-1, 1, -3, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(0, 1, -3, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(1, 1, -3, ModBlocks.MATTER_STASIS.get()),

            new StructurePart(3, 0, -1, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(3, 0, 0, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(3, 0, 1, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(3, 1, -1, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(3, 1, 0, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(3, 1, 1, ModBlocks.MATTER_STASIS.get()),

            new StructurePart(-3, 0, -1, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(-3, 0, 0, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(-3, 0, 1, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(-3, 1, -1, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(-3, 1, 0, ModBlocks.MATTER_STASIS.get()),
            new StructurePart(-3, 1, 1, ModBlocks.MATTER_STASIS.get()),

            new StructurePart(0, 0, -2, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(0, 1, -2, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(0, 2, -2, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(2, 0, 0, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(2, 1, 0, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(2, 2, 0, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(-2, 0, 0, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(-2, 1, 0, ModBlocks.MATTER_INTERCEPTOR.get()),
            new StructurePart(-2, 2, 0, ModBlocks.MATTER_INTERCEPTOR.get())

    );

    /**
     * Toggles a boolean state property named hidden on whatever block sits at pos. Blocks without
     * it, or with a non-boolean property of that name, are left alone.
     */
    private void setHiddenState(ServerLevel level, BlockPos pos, boolean hidden) {
        BlockState state = level.m_8055_(pos);
        Property<?> property = state.m_60734_().m_49965_().m_61081_("hidden");
        if (property instanceof BooleanProperty boolProp) {
            BlockState newState = state.m_61124_(boolProp, hidden);
            level.m_7731_(pos, newState, 3);
            // After setting with flag 3, a block update is sent with the old and new states, using
            // the same flags.
            level.m_7260_(pos, state, newState, 3);
        }
    }

    /**
     * Called when the structure forms. showStructureBlocks reverses it when a recheck fails.
     */
    public void hideStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            setHiddenState(level, getRelativePos(corePos, facing, part), true);
        }
    }

    public void showStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            setHiddenState(level, getRelativePos(corePos, facing, part), false);
        }
    }

    /**
     * Rotates a part's right and back offsets by facing, and passes up through unchanged. Example,
     * part (right 1, up -1, back -3): NORTH gives (-1,-1,+3), SOUTH (1,-1,-3), WEST (3,-1,1) and
     * EAST (-3,-1,-1). Any other facing leaves x and z at 0, so only the vertical offset applies.
     */
    public BlockPos getRelativePos(BlockPos corePos, Direction facing, StructurePart part) {
        int x = 0, z = 0;
        switch (facing) {
            case NORTH -> { x = -part.right; z = -part.back; }
            case SOUTH -> { x = part.right;  z = part.back; }
            case WEST  -> { x = -part.back;  z = part.right; }
            case EAST  -> { x = part.back;   z = -part.right; }
            default -> {}
        }
        // Core position plus the rotated offsets, with up added as is.
        return corePos.m_7918_(x, part.up, z);
    }

    /**
     * Checks the structure in two passes and links the port on success. Facing is read from this
     * entity's own block state rather than passed in, so corePos must be this block's position for
     * the rotation to match.
     */
    public boolean validateTopology(ServerLevel level, BlockPos corePos) {
        Direction facing = this.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        BlockPos foundPortPos = null;

        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            // The first mismatch ends the check, and no port is linked.
            if (level.m_8055_(targetPos).m_60734_() != part.expectedBlock()) {
                return false;
            }
            // Only one pattern cell is a port, so this assignment happens once per successful
            // pass.
            if (part.expectedBlock() == ModBlocks.SINGULARITY_PORT.get()) {
                foundPortPos = targetPos;
            }
        }

        // Second pass. The 7 × 4 × 6 box holds 168 cells; after removing the core and the 61
        // pattern cells, the other 106 must be air or one of three listed vanilla blocks.
        for (int r = -3; r <= 3; r++) {
            for (int u = -1; u <= 2; u++) {
                for (int b = -3; b <= 2; b++) {
                    // The core cell holds this block itself, so it is skipped.
                    if (r == 0 && u == 0 && b == 0) continue;

                    boolean isStructurePart = false;
                    // Linear search of PATTERN for this offset, up to 61 comparisons per cell.
                    for (StructurePart part : PATTERN) {
                        if (part.right == r && part.up == u && part.back == b) { isStructurePart = true; break; }
                    }

                    if (!isStructurePart) {
                        // A throwaway part with a null block, built only to reuse getRelativePos.
                        StructurePart checkSpace = new StructurePart(r, u, b, null);
                        BlockPos airCheckPos = getRelativePos(corePos, facing, checkSpace);
                        BlockState blockState = level.m_8055_(airCheckPos);

                        boolean isAllowedRedstone = blockState.m_60713_(Blocks.f_50088_) || blockState.m_60713_(Blocks.f_50328_) || blockState.m_60713_(Blocks.f_50146_);

                        // Any other non-air block in a free cell stops formation or breaks a
                        // formed structure.
                        if (!blockState.m_60795_() && !isAllowedRedstone) {
                            return false;
                        }
                    }
                }
            }
        }

        // Linking happens only after both passes succeed, and only if that position holds a
        // SingularityPortBlockEntity. It repeats on every successful 15-tick recheck.
        if (foundPortPos != null) {
            BlockEntity be = level.m_7702_(foundPortPos);
            if (be instanceof SingularityPortBlockEntity port) {
                port.setMasterPos(corePos);
                linkedPortPos = foundPortPos;
            }
        }

        return true;
    }

    /**
     * Clears the port's master link if the stored position still holds a port block entity, and
     * forgets the position either way.
     */
    public void unlinkPort(ServerLevel level) {
        if (linkedPortPos != null) {
            BlockEntity be = level.m_7702_(linkedPortPos);
            if (be instanceof SingularityPortBlockEntity port) {
                port.setMasterPos(null);
            }
            linkedPortPos = null;
        }
    }

    /**
     * Set when the chunk unloads, so the removal hook can tell unloading apart from the block
     * being removed.
     */
    private boolean isUnloading = false;

    /**
     * The flag is set before the superclass call, so it is already true if removal follows.
     */
    public void onChunkUnloaded() {
        this.isUnloading = true;
        super.onChunkUnloaded();
    }

    /**
     * On the client, only the sound manager is fed; all machine logic runs in serverTick.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, PropertyCorrectorBlockEntity be) {
        MechanismSoundManager.tick(be);
    }

    /**
     * Order within a tick matters. First the structure recheck or formation, then the inactive
     * light refresh. Then, for a complete structure only: cooldown, particles, automatic restart,
     * energy drain, the active light refresh and block spreading.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PropertyCorrectorBlockEntity be) {
        // Returns unless the level is a ServerLevel, so serverLevel is usable below.
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) return;

        // Rifts tick before any early return, so they keep running while the structure is broken
        // or the machine is off.
        OverloadExplosionManager.tickActiveRifts(serverLevel, pos);

        // A complete structure is rechecked every 15 game ticks. A failure takes the machine down
        // in one step.
        if (be.isStructureComplete && serverLevel.m_46467_() % 15 == 0) {
            if (!be.validateTopology(serverLevel, pos)) {
                // Reveals the blocks using the facing read from the current block state.
                Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                be.showStructureBlocks(serverLevel, pos, facing);

                be.isStructureComplete = false;

                // Captured before active is cleared below, because it decides whether this break
                // counts as an overload.
                boolean wasActive = be.active;

                // Energy is wiped and the 100-tick cooldown set. receiveEnergyDirect accepts
                // nothing for that time, and an automatic restart waits for both the cooldown and
                // a refill to the 40% threshold.
                be.energyStorage.setEnergy(0);
                be.active = false;
                be.emergencyShutdown = true;
                be.cooldownTicks = 100;
                be.lightNeedsUpdate = true;
                be.unlinkPort(serverLevel);

                // Sends the current state as both old and new so clients redraw the core.
                BlockState currentState = level.m_8055_(pos);
                level.m_7260_(pos, currentState, currentState, 3);

                be.setChangedAndSync();

                // Only breaking a running machine counts as an overload and may explode; an idle
                // structure just resets.
                if (wasActive) {
                    be.overloadCount++;
                    OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount);
                }
            }
        }

        // An incomplete structure tries to form every 12 ticks. On multiples of 60 both checks
        // run, so after a failure above this one also runs in the same tick.
        if (serverLevel.m_46467_() % 12 == 0 && !be.isStructureComplete) {
            if (be.validateTopology(serverLevel, pos)) {
                // Forming does not switch the machine on; active keeps whatever value it had.
                be.isStructureComplete = true;
                Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                // Hides the pattern blocks. validateTopology has already linked the port.
                be.hideStructureBlocks(serverLevel, pos, facing);
                be.setChangedAndSync();
            }
        }

        // An inactive corrector's light overrides no longer apply: refresh the zone here, before the early returns
        if (!be.active && be.lightNeedsUpdate) {
            be.updateWorldPropertiesInZone();
            be.lightNeedsUpdate = false;
        }

        // Everything below needs a formed structure. An incomplete one neither counts down its
        // cooldown nor draws energy.
        if (!be.isStructureComplete) return;

        // Counts down one per tick and syncs every tick, so the menu sees the remaining time.
        if (be.cooldownTicks > 0) {
            be.cooldownTicks--;
            be.setChangedAndSync();
        }

        // Outlines the zone every 5 ticks when a holo projector module is fitted. The box is null
        // if either marker point is missing.
        if (be.hasModule(ModItems.MODULE_HOLO_PROJECTOR.get()) && serverLevel.m_46467_() % 5 == 0) {
            AabbParticles.spawnBoxParticles(serverLevel, be.getQuantumZoneBox(), be.hologramColorStart, be.hologramColorMid, be.hologramColorEnd);
        }

        ItemStack marker = be.getMarkerStack();

        // Automatic restart after an emergency shutdown. It needs no cooldown left, a marker with
        // both points, stored energy of at least 40% of capacity and an operator router module. It
        // bypasses setActive, so no overlap check, sound or particles happen here.
        if (!be.active && !marker.m_41619_() && be.emergencyShutdown && be.cooldownTicks == 0) {
            BlockPos pointA = QuantumMarkerItem.getPointA(marker);
            BlockPos pointB = QuantumMarkerItem.getPointB(marker);

            if (pointA != null && pointB != null) {
                // The cast truncates; with CAPACITY at 100,000 the threshold is 40,000.
                int threshold = (int)(be.energyStorage.getMaxEnergyStored() * 0.40);
                if (be.energyStorage.getEnergyStored() >= threshold && be.hasModule(ModItems.MODULE_OPERATOR_ROUTER.get())) {
                    be.active = true;
                    be.emergencyShutdown = false;
                    be.lightNeedsUpdate = true;
                    be.setChangedAndSync();
                }
            }
        }

        // Nothing is drained or spread without a marker, even while active.
        if (!be.active || marker.m_41619_()) return;

        // While running, instability is fed the current overload count and per-tick cost every
        // tick.
        OverloadExplosionManager.tickInstability(serverLevel, pos, be.getQuantumZoneBox(), be.overloadCount, be.activeEnergyCost);

        int passiveCostPerTick = be.activeEnergyCost;

        // A zero cost, as with no overrides set, drains nothing and can never starve.
        if (passiveCostPerTick > 0) {
            // A false result means the store could not cover the full cost this tick.
            if (!be.energyStorage.consume(passiveCostPerTick, false)) {
                be.overloadCount++;

                // If the roll explodes, the rest of this tick is skipped and no shutdown is
                // applied here.
                if (OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount)) {
                    return;
                }

                // Otherwise the machine shuts down just as for a broken structure: energy cleared,
                // a 100-tick cooldown and a light refresh queued.
                be.energyStorage.setEnergy(0);
                be.active = false;
                be.emergencyShutdown = true;
                be.cooldownTicks = 100;
                be.lightNeedsUpdate = true;
                be.setChangedAndSync();
            }
        }

        // Active-side light refresh. It also runs right after a starvation shutdown above, because
        // that shutdown sets the flag.
        if (be.lightNeedsUpdate) {
            be.updateWorldPropertiesInZone();
            be.lightNeedsUpdate = false;
        }

        // Blocks spread every 6 ticks.
        if (serverLevel.m_46467_() % 6 == 0) {
            be.trySpreadBlocks(serverLevel);
        }
    }

    /**
     * Every override setter and remover follows one pattern: change the map, reprice through
     * recalculateEnergyCost, then save and sync. Removing a key that is absent still reprices and
     * syncs.
     */
    public void setHardnessOverride(Block block, float value) { hardnessOverrides.put(block, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeHardnessOverride(Block block) { hardnessOverrides.remove(block); recalculateEnergyCost(); setChangedAndSync(); }
    /**
     * Map getters return the live backing map, and changes made through it neither reprice nor
     * sync.
     */
    public Map<Block, Float> getHardnessOverrides() { return hardnessOverrides; }
    /**
     * Returns null while the machine is inactive or incomplete, the same as for a block with no
     * entry, so callers see no override in either case.
     */
    @Nullable public Float getHardnessOverride(Block block) { if (!isActive() || !isStructureComplete()) return null; return hardnessOverrides.get(block); }
    public void setResistanceOverride(Block block, float value) { resistanceOverrides.put(block, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeResistanceOverride(Block block) { resistanceOverrides.remove(block); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Block, Float> getResistanceOverrides() { return resistanceOverrides; }
    @Nullable public Float getResistanceOverride(Block block) { if (!isActive() || !isStructureComplete()) return null; return resistanceOverrides.get(block); }
    public void setFlammabilityOverride(Block block, int value) { flammabilityOverrides.put(block, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeFlammabilityOverride(Block block) { flammabilityOverrides.remove(block); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Block, Integer> getFlammabilityOverrides() { return flammabilityOverrides; }
    @Nullable public Integer getFlammabilityOverride(Block block) { if (!isActive() || !isStructureComplete()) return null; return flammabilityOverrides.get(block); }
    public void setFirespeedOverride(Block block, int value) { firespeedOverrides.put(block, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeFirespeedOverride(Block block) { firespeedOverrides.remove(block); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Block, Integer> getFirespeedOverrides() { return firespeedOverrides; }
    @Nullable public Integer getFirespeedOverride(Block block) { if (!isActive() || !isStructureComplete()) return null; return firespeedOverrides.get(block); }
    public void setFrictionOverride(Block block, float value) { frictionOverrides.put(block, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeFrictionOverride(Block block) { frictionOverrides.remove(block); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Block, Float> getFrictionOverrides() { return frictionOverrides; }
    @Nullable public Float getFrictionOverride(Block block) { if (!isActive() || !isStructureComplete()) return null; return frictionOverrides.get(block); }
    /**
     * Light values are clamped to 0..15 before storing, so 20 becomes 15 and -3 becomes 0. Both
     * set and remove queue a light refresh for the next server tick.
     */
    public void setLightOverride(Block block, int value) { lightOverrides.put(block, Math.max(0, Math.min(15, value))); recalculateEnergyCost(); setChangedAndSync(); lightNeedsUpdate = true; }
    public void removeLightOverride(Block block) { lightOverrides.remove(block); recalculateEnergyCost(); setChangedAndSync(); lightNeedsUpdate = true; }
    public Map<Block, Integer> getLightOverrides() { return lightOverrides; }
    @Nullable public Integer getLightOverride(Block block) { if (!isActive() || !isStructureComplete()) return null; return lightOverrides.get(block); }
    public void setAttackDamageOverride(Item item, double v) { attackDamageOverrides.put(item, v); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeAttackDamageOverride(Item item) { attackDamageOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getAttackDamageOverrides() { return attackDamageOverrides; }
    @Nullable public Double getAttackDamageOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return attackDamageOverrides.get(item); }
    public void setAttackSpeedOverride(Item item, double value) { attackSpeedOverrides.put(item, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeAttackSpeedOverride(Item item) { attackSpeedOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getAttackSpeedOverrides() { return attackSpeedOverrides; }
    @Nullable public Double getAttackSpeedOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return attackSpeedOverrides.get(item); }
    public void setAttackKnockbackOverride(Item item, double v) { attackKnockbackOverrides.put(item, v); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeAttackKnockbackOverride(Item item) { attackKnockbackOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getAttackKnockbackOverrides() { return attackKnockbackOverrides; }
    @Nullable public Double getAttackKnockbackOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return attackKnockbackOverrides.get(item); }
    public void setEntityReachOverride(Item item, double v) { entityReachOverrides.put(item, v); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeEntityReachOverride(Item item) { entityReachOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getEntityReachOverrides() { return entityReachOverrides; }
    @Nullable public Double getEntityReachOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return entityReachOverrides.get(item); }
    public void setBlockReachOverride(Item item, double v) { blockReachOverrides.put(item, v); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeBlockReachOverride(Item item) { blockReachOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getBlockReachOverrides() { return blockReachOverrides; }
    @Nullable public Double getBlockReachOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return blockReachOverrides.get(item); }
    public void setArmorOverride(Item item, double value) { armorOverrides.put(item, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeArmorOverride(Item item) { armorOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getArmorOverrides() { return armorOverrides; }
    @Nullable public Double getArmorOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return armorOverrides.get(item); }
    public void setArmorToughnessOverride(Item item, double value) { armorToughnessOverrides.put(item, value); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeArmorToughnessOverride(Item item) { armorToughnessOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getArmorToughnessOverrides() { return armorToughnessOverrides; }
    @Nullable public Double getArmorToughnessOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return armorToughnessOverrides.get(item); }
    public void setKnockbackResistanceOverride(Item item, double v) { knockbackResistanceOverrides.put(item, v); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeKnockbackResistanceOverride(Item item) { knockbackResistanceOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Double> getKnockbackResistanceOverrides() { return knockbackResistanceOverrides; }
    @Nullable public Double getKnockbackResistanceOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return knockbackResistanceOverrides.get(item); }
    public void setDigSpeedOverride(Item item, float v) { digSpeedOverrides.put(item, v); recalculateEnergyCost(); setChangedAndSync(); }
    public void removeDigSpeedOverride(Item item) { digSpeedOverrides.remove(item); recalculateEnergyCost(); setChangedAndSync(); }
    public Map<Item, Float> getDigSpeedOverrides() { return digSpeedOverrides; }
    @Nullable public Float getDigSpeedOverride(Item item) { if (!isActive() || !isStructureComplete()) return null; return digSpeedOverrides.get(item); }

    /**
     * Free-form string properties per item. The keys breakInto, breakLoot, blockExperience and
     * blockSpread are priced as expensive, and blockSpread with blockSpreadChance drives
     * trySpreadBlocks.
     */
    private final Map<Item, Map<String, String>> specialProperties = new HashMap<>();

    /**
     * An empty map removes the item's entry instead of storing it. A non-empty map is stored by
     * reference, so later edits to it change the stored properties without repricing.
     */
    public void setSpecialProperties(Item item, Map<String, String> props) { if (props.isEmpty()) specialProperties.remove(item); else specialProperties.put(item, props); recalculateEnergyCost(); setChangedAndSync(); }
    /**
     * Reprices and syncs only when an entry actually existed.
     */
    public void removeSpecialProperties(Item item) { if (specialProperties.remove(item) != null) { recalculateEnergyCost(); setChangedAndSync(); } }
    public Map<Item, Map<String, String>> getAllSpecialProperties() { return specialProperties; }
    /**
     * Returns an empty map, never null, while the machine is inactive or incomplete or when the
     * item has no entry.
     */
    public Map<String, String> getSpecialProperties(Item item) { if (!isActive() || !isStructureComplete()) return Collections.emptyMap(); return specialProperties.getOrDefault(item, Collections.emptyMap()); }
    @Nullable public String getSpecialValue(Item item, String key) { return getSpecialProperties(item).get(key); }
    /**
     * Block lookups go through the Item returned by the block's m_5456_, so they share that item's
     * specialProperties entry.
     */
    @Nullable public String getSpecialValueForBlock(Block block, String key) { return getSpecialValue(block.m_5456_(), key); }

    /**
     * Prices the current overrides. Each standard entry and ordinary special key costs
     * BASE_COST_PER_OVERRIDE, each expensive key 3000, and the sum is scaled by zone volume to the
     * power 0.2, with a floor of 1. Example: two hardness overrides and one breakLoot key give 2 ×
     * 150 + 3000 = 3300. A 10 × 10 × 10 zone gives 1000^0.2 ≈ 3.981, so the cost is (int)(3300 ×
     * 3.981) = 13,137 per tick. With no marker the volume is 1 and the cost stays 3300.
     */
    private void recalculateEnergyCost() {
        int expensiveCount = 0;
        int regularSpecialCount = 0;
        for (Map<String, String> props : specialProperties.values()) {
            for (String key : props.keySet()) {
                if ("breakInto".equals(key) || "breakLoot".equals(key) || "blockExperience".equals(key) || "blockSpread".equals(key)) expensiveCount++;
                else regularSpecialCount++;
            }
        }
        // Covers the same maps as data slot 5, but expensive special keys are counted separately
        // above.
        int standardOverridesCount = hardnessOverrides.size() + resistanceOverrides.size() + flammabilityOverrides.size() + firespeedOverrides.size() + frictionOverrides.size() + lightOverrides.size() + attackDamageOverrides.size() + attackSpeedOverrides.size() + entityReachOverrides.size() + blockReachOverrides.size() + armorOverrides.size() + armorToughnessOverrides.size() + attackKnockbackOverrides.size() + knockbackResistanceOverrides.size() + digSpeedOverrides.size() + regularSpecialCount;
        int baseCost = (standardOverridesCount * BASE_COST_PER_OVERRIDE) + (expensiveCount * 3000);

        double volume = getZoneVolume();
        // Grows slowly with volume: 1 block gives 1, 32 blocks give 2, and 1000 blocks give about
        // 3.98.
        double volumeFactor = Math.pow(volume, 0.20);

        // The cast truncates, and the new cost takes effect at once, even while running.
        this.activeEnergyCost = (int) (baseCost * Math.max(1.0, volumeFactor));
    }

    public ItemStack getMarkerStack() { return inventory.getStackInSlot(0); }

    /**
     * When switching on, ShapeRegistry is asked first whether this zone overlaps another. If it
     * does, the request is refused and the machine goes into emergency shutdown with a 6 × 20 =
     * 120-tick cooldown. Otherwise a server level plays the start sound and two particle bursts
     * above the core.
     */
    public void setActive(boolean active) {
        if (active) {
            if (ShapeRegistry.overlapsOther(this)) {
                this.active = false; this.emergencyShutdown = true; this.cooldownTicks = 6 * 20; setChangedAndSync(); this.lightNeedsUpdate = true; return;
            }
            // Sound and particles need a ServerLevel. On any other level this step is skipped, but
            // the flag still changes below.
            if (f_58857_ instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, f_58858_, ModSounds.START_BEAMS.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
                double cx = f_58858_.m_123341_() + 0.5; double cy = f_58858_.m_123342_() + 1.0; double cz = f_58858_.m_123343_() + 0.5;
                serverLevel.m_8767_(ParticleTypes.f_123766_, cx, cy, cz, 3, 0.2, 0.2, 0.2, 0.0);
                serverLevel.m_8767_(ParticleTypes.f_123755_, cx, cy, cz, 20, 0.4, 0.4, 0.4, 0.05);
            }
            this.emergencyShutdown = false;
        }
        // Switching off only clears the flag. emergencyShutdown keeps its value, so switching off
        // does not end an emergency state.
        this.active = active; setChangedAndSync(); this.lightNeedsUpdate = true;
    }

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    @Override public boolean isStructureComplete() { return isStructureComplete; }
    public boolean isOverloaded() { return emergencyShutdown; }
    public int getCooldownTicks() { return cooldownTicks; }
    public int getOverloadCount() { return overloadCount; }
    /**
     * Sets the count without syncing or marking the entity changed.
     */
    @Override public void setOverloadCount(int count) { this.overloadCount = count; }
    /**
     * Gives the chance for the next roll, computed from the current count.
     */
    public float getNextExplosionChance() { return OverloadExplosionManager.computeExplosionChance(overloadCount); }

    /**
     * Energy input point. It refuses everything during cooldown and limits each call to 10 units
     * while in emergency shutdown. It syncs only when a non-simulated transfer actually moved
     * energy.
     */
    public int receiveEnergyDirect(int maxReceive, boolean simulate) {
        if (cooldownTicks > 0) return 0;
        // This cap applies before the store's own transfer limit.
        if (emergencyShutdown) maxReceive = Math.min(maxReceive, 10);
        int received = energyStorage.receiveEnergy(maxReceive, simulate);
        if (received > 0 && !simulate) setChangedAndSync();
        return received;
    }

    /**
     * Converts the marker's two inclusive block corners into a box whose max side is one past the
     * last block. Example: A (0,64,0) and B (3,60,5) give min (0,60,0) and max (4,65,6). Returns
     * null if the marker is empty or either point is missing.
     */
    @Nullable public AABB getQuantumZoneBox() {
        ItemStack marker = getMarkerStack(); if (marker.m_41619_()) return null;
        BlockPos posA = QuantumMarkerItem.getPointA(marker); BlockPos posB = QuantumMarkerItem.getPointB(marker);
        if (posA != null && posB != null) {
            int minX = Math.min(posA.m_123341_(), posB.m_123341_()); int minY = Math.min(posA.m_123342_(), posB.m_123342_());
            int minZ = Math.min(posA.m_123343_(), posB.m_123343_()); int maxX = Math.max(posA.m_123341_(), posB.m_123341_()) + 1;
            int maxY = Math.max(posA.m_123342_(), posB.m_123342_()) + 1; int maxZ = Math.max(posA.m_123343_(), posB.m_123343_()) + 1;
            return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
        }
        return null;
    }

    /**
     * Counts blocks inclusively from the same two points, so the example above gives 4 × 5 × 6 =
     * 120. Multiplying in double keeps large zones from overflowing int. An empty or incomplete
     * marker yields 1.0, which leaves the cost factor neutral.
     */
    public double getZoneVolume() {
        ItemStack marker = getMarkerStack(); if (marker.m_41619_()) return 1.0;
        BlockPos posA = QuantumMarkerItem.getPointA(marker); BlockPos posB = QuantumMarkerItem.getPointB(marker);
        if (posA != null && posB != null) {
            int width = Math.abs(posA.m_123341_() - posB.m_123341_()) + 1; int height = Math.abs(posA.m_123342_() - posB.m_123342_()) + 1;
            int depth = Math.abs(posA.m_123343_() - posB.m_123343_()) + 1; return (double) width * height * depth;
        }
        return 1.0;
    }

    /**
     * Lets blocks with blockSpread=true in specialProperties grow inside the zone. Only entries
     * keyed by a BlockItem spread, and only as the block that item places.
     */
    private void trySpreadBlocks(ServerLevel level) {
        // With no special properties, no entry can carry blockSpread.
        if (specialProperties.isEmpty()) return;

        AABB zone = getQuantumZoneBox(); if (zone == null) return;
        // Converts the exclusive box back to inclusive block corners by subtracting 1 on the max
        // side.
        BlockPos min = BlockPos.m_274561_(zone.f_82288_, zone.f_82289_, zone.f_82290_);
        BlockPos max = BlockPos.m_274561_(zone.f_82291_ - 1.0, zone.f_82292_ - 1.0, zone.f_82293_ - 1.0);
        int sizeX = (max.m_123341_() - min.m_123341_()) + 1; int sizeY = (max.m_123342_() - min.m_123342_()) + 1;
        // Stops if the zone converts to a non-positive size.
        int sizeZ = (max.m_123343_() - min.m_123343_()) + 1; if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) return;

        for (Map.Entry<Item, Map<String, String>> entry : specialProperties.entrySet()) {
            Map<String, String> props = entry.getValue();
            String spreadFlag = props.get("blockSpread");

            // Boolean.parseBoolean accepts true in any letter case; anything else, including a
            // missing key, disables spreading.
            if (spreadFlag != null && Boolean.parseBoolean(spreadFlag) && entry.getKey() instanceof BlockItem blockItem) {
                Block spreadBlock = blockItem.m_40614_();

                // Default odds are 1 in 8 per matching sample. A parseable blockSpreadChance
                // replaces them, clamped to at least 1, so 0 or a negative value means every
                // matching sample spreads. Text that does not parse keeps 8.
                int chance = 8;
                String chanceRaw = props.get("blockSpreadChance");
                if (chanceRaw != null) {
                    try {
                        chance = Math.max(1, Integer.parseInt(chanceRaw));
                    } catch (NumberFormatException ignored) {}
                }

                // 8 random source positions inside the zone per call
                for (int i = 0; i < 8; i++) {
                    // One random sample per axis, bounded by the zone size on that axis.
                    BlockPos sourcePos = new BlockPos(min.m_123341_() + level.m_213780_().m_188503_(sizeX), min.m_123342_() + level.m_213780_().m_188503_(sizeY), min.m_123343_() + level.m_213780_().m_188503_(sizeZ));
                    // Only samples that already hold the spreading block act as sources.
                    if (level.m_8055_(sourcePos).m_60713_(spreadBlock)) {
                        if (level.m_213780_().m_188503_(chance) == 0) {
                            // A random index among the six directions picks the neighbour.
                            Direction dir = Direction.values()[level.m_213780_().m_188503_(6)];
                            BlockPos targetPos = sourcePos.m_121945_(dir);
                            // Neighbours outside the inclusive zone are never changed, so
                            // spreading cannot leave the marked area.
                            if (targetPos.m_123341_() >= min.m_123341_() && targetPos.m_123341_() <= max.m_123341_() && targetPos.m_123342_() >= min.m_123342_() && targetPos.m_123342_() <= max.m_123342_() && targetPos.m_123343_() >= min.m_123343_() && targetPos.m_123343_() <= max.m_123343_()) {
                                BlockState targetState = level.m_8055_(targetPos);
                                // Replaces only a different, non-air block whose state check at
                                // that position is not negative. The new block takes the spreading
                                // block's default state.
                                if (!targetState.m_60713_(spreadBlock) && !targetState.m_60795_() && !(targetState.m_60800_(level, targetPos) < 0.0f)) {
                                    level.m_46597_(targetPos, spreadBlock.m_49966_());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes block light across the zone, then sends fresh light data for each touched chunk
     * to the players the chunk map returns for it. The loop's upper bound is the box's max corner
     * as is, so it also covers the layer just past the inclusive zone on each high side.
     */
    private void updateWorldPropertiesInZone() {
        if (f_58857_ instanceof ServerLevel serverLevel) {
            AABB zone = getQuantumZoneBox(); if (zone == null) return;
            BlockPos minPos = new BlockPos((int) zone.f_82288_, (int) zone.f_82289_, (int) zone.f_82290_);
            BlockPos maxPos = new BlockPos((int) zone.f_82291_, (int) zone.f_82292_, (int) zone.f_82293_);
            // The work goes through execute rather than running inline; minPos and maxPos are
            // fixed before it is handed over.
            serverLevel.m_7654_().execute(() -> {
                Set<ChunkPos> updatedChunks = new HashSet<>();
                // Queues each block position for a light check and records its chunk once in the
                // set.
                for (BlockPos targetPos : BlockPos.m_121940_(minPos, maxPos)) { serverLevel.m_5518_().m_7174_(targetPos); updatedChunks.add(new ChunkPos(targetPos)); }
                for (ChunkPos cPos : updatedChunks) {
                    // Chunks that the chunk source does not return are skipped.
                    LevelChunk chunk = serverLevel.m_7726_().m_7131_(cPos.f_45578_, cPos.f_45579_);
                    if (chunk != null) serverLevel.m_7726_().f_8325_.m_183262_(cPos, false).forEach(player -> player.f_8906_.m_9829_(new ClientboundLightUpdatePacket(cPos, serverLevel.m_5518_(), null, null)));
                }
            });
        }
    }

    /**
     * Marks the entity changed, then sends a block update with the unchanged state as both old and
     * new, so this entity's update packet reaches clients.
     */
    private void setChangedAndSync() {
        this.m_6596_();
        // The update is sent only when a level is set and the level's f_46443_ flag is false.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    private final LazyOptional<ItemStackHandler> inventoryOptional = LazyOptional.of(() -> inventory);

    /**
     * Only the item handler is exposed. Every other capability, including energy, falls through to
     * the superclass.
     */
    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ITEM_HANDLER) return inventoryOptional.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() { super.invalidateCaps(); inventoryOptional.invalidate(); energyOptional.invalidate(); }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes flags, counters, colors and the inventory, then one list per override map.
        super.m_183515_(tag);
        tag.m_128365_("Energy", energyStorage.serializeNBT());
        tag.m_128379_("Active", active);
        tag.m_128379_("EmergencyShutdown", emergencyShutdown);
        tag.m_128365_("Inventory", inventory.serializeNBT());
        tag.m_128379_("IsStructureComplete", isStructureComplete);
        tag.m_128405_("CooldownTicks", cooldownTicks);
        tag.m_128405_("OverloadCount", overloadCount);
        tag.m_128405_("ActiveEnergyCost", activeEnergyCost);
        tag.m_128405_("HoloStart", hologramColorStart);
        tag.m_128405_("HoloMid", hologramColorMid);
        tag.m_128405_("HoloEnd", hologramColorEnd);

        ListTag hardnessTag = new ListTag();
        // Each entry stores the registry id as a string and the value in the map's own numeric
        // type. Entries with no registry key are skipped, so they are lost on reload.
        for (var entry : hardnessOverrides.entrySet()) { ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(entry.getKey()); if (blockId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Block", blockId.toString()); entryTag.m_128350_("Value", entry.getValue()); hardnessTag.add(entryTag); }
        tag.m_128365_("HardnessOverrides", hardnessTag);

        ListTag resistanceTag = new ListTag();
        for (var entry : resistanceOverrides.entrySet()) { ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(entry.getKey()); if (blockId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Block", blockId.toString()); entryTag.m_128350_("Value", entry.getValue()); resistanceTag.add(entryTag); }
        tag.m_128365_("ResistanceOverrides", resistanceTag);

        ListTag flammabilityTag = new ListTag();
        for (var entry : flammabilityOverrides.entrySet()) { ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(entry.getKey()); if (blockId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Block", blockId.toString()); entryTag.m_128405_("Value", entry.getValue()); flammabilityTag.add(entryTag); }
        tag.m_128365_("FlammabilityOverrides", flammabilityTag);

        ListTag firespeedTag = new ListTag();
        for (var entry : firespeedOverrides.entrySet()) { ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(entry.getKey()); if (blockId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Block", blockId.toString()); entryTag.m_128405_("Value", entry.getValue()); firespeedTag.add(entryTag); }
        tag.m_128365_("FirespeedOverrides", firespeedTag);

        ListTag frictionTag = new ListTag();
        for (var entry : frictionOverrides.entrySet()) { ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(entry.getKey()); if (blockId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Block", blockId.toString()); entryTag.m_128350_("Value", entry.getValue()); frictionTag.add(entryTag); }
        tag.m_128365_("FrictionOverrides", frictionTag);

        ListTag lightTag = new ListTag();
        for (var entry : lightOverrides.entrySet()) { ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(entry.getKey()); if (blockId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Block", blockId.toString()); entryTag.m_128405_("Value", entry.getValue()); lightTag.add(entryTag); }
        tag.m_128365_("LightOverrides", lightTag);

        ListTag attackDamageTag = new ListTag();
        for (var entry : attackDamageOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); attackDamageTag.add(entryTag); }
        tag.m_128365_("AttackDamageOverrides", attackDamageTag);

        ListTag attackSpeedTag = new ListTag();
        for (var entry : attackSpeedOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); attackSpeedTag.add(entryTag); }
        tag.m_128365_("AttackSpeedOverrides", attackSpeedTag);

        ListTag entityReachTag = new ListTag();
        for (var entry : entityReachOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); entityReachTag.add(entryTag); }
        tag.m_128365_("EntityReachOverrides", entityReachTag);

        ListTag blockReachTag = new ListTag();
        for (var entry : blockReachOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); blockReachTag.add(entryTag); }
        tag.m_128365_("BlockReachOverrides", blockReachTag);

        ListTag armorTag = new ListTag();
        for (var entry : armorOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); armorTag.add(entryTag); }
        tag.m_128365_("ArmorOverrides", armorTag);

        ListTag armorToughnessTag = new ListTag();
        for (var entry : armorToughnessOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); armorToughnessTag.add(entryTag); }
        tag.m_128365_("ArmorToughnessOverrides", armorToughnessTag);

        ListTag digSpeedTag = new ListTag();
        for (var entry : digSpeedOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128350_("Value", entry.getValue()); digSpeedTag.add(entryTag); }
        tag.m_128365_("DigSpeedOverrides", digSpeedTag);

        ListTag specialTag = new ListTag();
        // Each item's props become a nested Props compound, and their string values are written
        // unchanged.
        for (var entry : specialProperties.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); CompoundTag propsTag = new CompoundTag(); for (var prop : entry.getValue().entrySet()) propsTag.m_128359_(prop.getKey(), prop.getValue()); entryTag.m_128365_("Props", propsTag); specialTag.add(entryTag); }
        tag.m_128365_("SpecialProperties", specialTag);

        ListTag attackKnockbackTag = new ListTag();
        for (var entry : attackKnockbackOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); attackKnockbackTag.add(entryTag); }
        tag.m_128365_("AttackKnockbackOverrides", attackKnockbackTag);

        ListTag knockbackResistanceTag = new ListTag();
        for (var entry : knockbackResistanceOverrides.entrySet()) { ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey()); if (itemId == null) continue; CompoundTag entryTag = new CompoundTag(); entryTag.m_128359_("Item", itemId.toString()); entryTag.m_128347_("Value", entry.getValue()); knockbackResistanceTag.add(entryTag); }
        tag.m_128365_("KnockbackResistanceOverrides", knockbackResistanceTag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energyStorage.deserializeNBT(tag.m_128423_("Energy"));
        this.active = tag.m_128471_("Active");
        // The saved cost is restored as stored rather than recomputed, so it holds until the next
        // setter or slot-0 change reprices.
        this.activeEnergyCost = tag.m_128451_("ActiveEnergyCost");
        this.emergencyShutdown = tag.m_128471_("EmergencyShutdown");
        // Inventory is optional in the tag; if it is absent, the slots keep their current
        // contents.
        if (tag.m_128441_("Inventory")) inventory.deserializeNBT(tag.m_128469_("Inventory"));

        // The structure flag is taken from the save, and the next 15-tick recheck in serverTick
        // confirms or clears it.
        this.isStructureComplete = tag.m_128471_("IsStructureComplete");
        this.cooldownTicks = tag.m_128451_("CooldownTicks");
        this.overloadCount = tag.m_128451_("OverloadCount");
        // Missing color keys fall back to the same defaults the fields start with.
        this.hologramColorStart = tag.m_128441_("HoloStart") ? tag.m_128451_("HoloStart") : 0x0000FFFF;
        this.hologramColorMid = tag.m_128441_("HoloMid") ? tag.m_128451_("HoloMid") : 0x00FFFF00;
        this.hologramColorEnd = tag.m_128441_("HoloEnd") ? tag.m_128451_("HoloEnd") : 0x00FF00FF;
        // targetItem takes the slot-1 stack directly, without the comparison step that
        // onContentsChanged applies.
        targetItem = inventory.getStackInSlot(1);

        // Each map is cleared before it is refilled, so a reload never merges old and new entries.
        // Lists are read as compound lists (type 10), and ids that resolve to null or to the
        // compared default block are dropped.
        hardnessOverrides.clear();
        if (tag.m_128441_("HardnessOverrides")) { ListTag hardnessTag = tag.m_128437_("HardnessOverrides", 10); for (int i = 0; i < hardnessTag.size(); i++) { CompoundTag entryTag = hardnessTag.m_128728_(i); Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entryTag.m_128461_("Block"))); if (block != null && block != Blocks.f_50016_) hardnessOverrides.put(block, entryTag.m_128457_("Value")); } }

        resistanceOverrides.clear();
        if (tag.m_128441_("ResistanceOverrides")) { ListTag resistanceTag = tag.m_128437_("ResistanceOverrides", 10); for (int i = 0; i < resistanceTag.size(); i++) { CompoundTag entryTag = resistanceTag.m_128728_(i); Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entryTag.m_128461_("Block"))); if (block != null && block != Blocks.f_50016_) resistanceOverrides.put(block, entryTag.m_128457_("Value")); } }

        flammabilityOverrides.clear();
        if (tag.m_128441_("FlammabilityOverrides")) { ListTag flammabilityTag = tag.m_128437_("FlammabilityOverrides", 10); for (int i = 0; i < flammabilityTag.size(); i++) { CompoundTag entryTag = flammabilityTag.m_128728_(i); Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entryTag.m_128461_("Block"))); if (block != null && block != Blocks.f_50016_) flammabilityOverrides.put(block, entryTag.m_128451_("Value")); } }

        firespeedOverrides.clear();
        if (tag.m_128441_("FirespeedOverrides")) { ListTag firespeedTag = tag.m_128437_("FirespeedOverrides", 10); for (int i = 0; i < firespeedTag.size(); i++) { CompoundTag entryTag = firespeedTag.m_128728_(i); Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entryTag.m_128461_("Block"))); if (block != null && block != Blocks.f_50016_) firespeedOverrides.put(block, entryTag.m_128451_("Value")); } }

        frictionOverrides.clear();
        if (tag.m_128441_("FrictionOverrides")) { ListTag frictionTag = tag.m_128437_("FrictionOverrides", 10); for (int i = 0; i < frictionTag.size(); i++) { CompoundTag entryTag = frictionTag.m_128728_(i); Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entryTag.m_128461_("Block"))); if (block != null && block != Blocks.f_50016_) frictionOverrides.put(block, entryTag.m_128457_("Value")); } }

        lightOverrides.clear();
        if (tag.m_128441_("LightOverrides")) { ListTag lightTag = tag.m_128437_("LightOverrides", 10); for (int i = 0; i < lightTag.size(); i++) { CompoundTag entryTag = lightTag.m_128728_(i); Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(entryTag.m_128461_("Block"))); if (block != null && block != Blocks.f_50016_) lightOverrides.put(block, entryTag.m_128451_("Value")); } }

        attackDamageOverrides.clear();
        // Item maps follow the same pattern, rejecting null and the compared default item.
        if (tag.m_128441_("AttackDamageOverrides")) { ListTag attackDamageTag = tag.m_128437_("AttackDamageOverrides", 10); for (int i = 0; i < attackDamageTag.size(); i++) { CompoundTag entryTag = attackDamageTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) attackDamageOverrides.put(item, entryTag.m_128459_("Value")); } }

        attackSpeedOverrides.clear();
        if (tag.m_128441_("AttackSpeedOverrides")) { ListTag attackSpeedTag = tag.m_128437_("AttackSpeedOverrides", 10); for (int i = 0; i < attackSpeedTag.size(); i++) { CompoundTag entryTag = attackSpeedTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) attackSpeedOverrides.put(item, entryTag.m_128459_("Value")); } }

        entityReachOverrides.clear();
        if (tag.m_128441_("EntityReachOverrides")) { ListTag entityReachTag = tag.m_128437_("EntityReachOverrides", 10); for (int i = 0; i < entityReachTag.size(); i++) { CompoundTag entryTag = entityReachTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) entityReachOverrides.put(item, entryTag.m_128459_("Value")); } }

        blockReachOverrides.clear();
        if (tag.m_128441_("BlockReachOverrides")) { ListTag blockReachTag = tag.m_128437_("BlockReachOverrides", 10); for (int i = 0; i < blockReachTag.size(); i++) { CompoundTag entryTag = blockReachTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) blockReachOverrides.put(item, entryTag.m_128459_("Value")); } }

        armorOverrides.clear();
        if (tag.m_128441_("ArmorOverrides")) { ListTag armorTag = tag.m_128437_("ArmorOverrides", 10); for (int i = 0; i < armorTag.size(); i++) { CompoundTag entryTag = armorTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) armorOverrides.put(item, entryTag.m_128459_("Value")); } }

        armorToughnessOverrides.clear();
        if (tag.m_128441_("ArmorToughnessOverrides")) { ListTag armorToughnessTag = tag.m_128437_("ArmorToughnessOverrides", 10); for (int i = 0; i < armorToughnessTag.size(); i++) { CompoundTag entryTag = armorToughnessTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) armorToughnessOverrides.put(item, entryTag.m_128459_("Value")); } }

        digSpeedOverrides.clear();
        if (tag.m_128441_("DigSpeedOverrides")) { ListTag digSpeedTag = tag.m_128437_("DigSpeedOverrides", 10); for (int i = 0; i < digSpeedTag.size(); i++) { CompoundTag entryTag = digSpeedTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) digSpeedOverrides.put(item, entryTag.m_128457_("Value")); } }

        attackKnockbackOverrides.clear();
        if (tag.m_128441_("AttackKnockbackOverrides")) { ListTag attackKnockbackTag = tag.m_128437_("AttackKnockbackOverrides", 10); for (int i = 0; i < attackKnockbackTag.size(); i++) { CompoundTag entryTag = attackKnockbackTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) attackKnockbackOverrides.put(item, entryTag.m_128459_("Value")); } }

        knockbackResistanceOverrides.clear();
        if (tag.m_128441_("KnockbackResistanceOverrides")) { ListTag knockbackResistanceTag = tag.m_128437_("KnockbackResistanceOverrides", 10); for (int i = 0; i < knockbackResistanceTag.size(); i++) { CompoundTag entryTag = knockbackResistanceTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) knockbackResistanceOverrides.put(item, entryTag.m_128459_("Value")); } }

        specialProperties.clear();
        // Every key in Props is read back as a string into a new HashMap for each item.
        if (tag.m_128441_("SpecialProperties")) { ListTag specialTag = tag.m_128437_("SpecialProperties", 10); for (int i = 0; i < specialTag.size(); i++) { CompoundTag entryTag = specialTag.m_128728_(i); Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entryTag.m_128461_("Item"))); if (item != null && item != Items.f_41852_) { CompoundTag propsTag = entryTag.m_128469_("Props"); Map<String, String> props = new HashMap<>(); for (String key : propsTag.m_128431_()) props.put(key, propsTag.m_128461_(key)); specialProperties.put(item, props); } } }
    }

    /**
     * The update tag carries the full saved state, so clients receive the overrides, colors and
     * counters.
     */
    @Override public CompoundTag m_5995_() { CompoundTag tag = super.m_5995_(); m_183515_(tag); return tag; }
    /**
     * The packet is built from this entity, and its contents come from the update tag above.
     */
    @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    @Override
    public void onLoad() { super.onLoad(); if (f_58857_ != null) ShapeRegistry.register(this); }

    /**
     * Removal hook. When the chunk is not unloading, a forced explosion uses the current overload
     * count, provided the machine was active on a server level and this position no longer holds a
     * property corrector. It is also skipped if a self-destruct is already running there.
     */
    @Override
    public void m_7651_() {
        // Chunk unloading never takes the explosion path.
        if (!isUnloading) {
            if (active && f_58857_ != null && !f_58857_.f_46443_ && f_58857_ instanceof ServerLevel serverLevel) {
                if (!f_58857_.m_8055_(f_58858_).m_60713_(ModBlocks.PROPERTY_CORRECTOR.get()) && !OverloadExplosionManager.isSelfDestructing(f_58858_)) {
                    OverloadExplosionManager.forceExplode(serverLevel, f_58858_, overloadCount);
                }
            }
        }
        // The superclass call and ShapeRegistry removal follow in every case.
        super.m_7651_();
        if (f_58857_ != null && !f_58857_.f_46443_) ShapeRegistry.unregister(this);
    }

    /**
     * Menu title from a translation key. The menu below receives this entity and the shared
     * container data.
     */
    @Override public Component m_5446_() { return Component.m_237115_("block.solrelix.property_corrector"); }
    @Nullable @Override public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inventory, @NotNull Player player) { return new PropertyCorrectorMenu(containerId, inventory, this, this.containerData); }
}
