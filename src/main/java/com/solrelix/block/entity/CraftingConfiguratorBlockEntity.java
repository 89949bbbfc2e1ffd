/*
 * Block entity for a multiblock crafting configurator. Its server tick checks a fixed 100-part
 * structure around the core and hides or shows those blocks as the structure forms or breaks.
 * While complete and active, it drains a per-tick energy cost and rolls for explosions on failure.
 * Players place a target item in slot 1, which fills grid slots 7–15 from the first matching
 * crafting recipe. They then edit the grid and save it as a custom matrix for that item. While
 * active, matchMatrix maps a crafting grid back to a saved target. The cost is recomputed from how
 * far the saved matrices stray from their recipes plus the size of the marker's zone. All state is
 * written to NBT, sent to clients through the update tag, and exposed to the menu through
 * containerData.
 */
package com.solrelix.block.entity;

import com.solrelix.energy.ModEnergyStorage;
import com.solrelix.init.ModBlockEntities;
import com.solrelix.init.ModBlocks;
import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.menu.CraftingConfiguratorMenu;
import com.solrelix.util.IHologramColored;
import com.solrelix.util.IMechanismSoundSource;
import com.solrelix.util.IMultiblockMaster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;

public class CraftingConfiguratorBlockEntity extends BlockEntity implements MenuProvider, GeoBlockEntity, IMultiblockMaster, IHologramColored, IMechanismSoundSource {

    /**
     * Passed as both capacity and an argument to ModEnergyStorage; the auto-restart threshold in
     * serverTick is 40% of the storage's reported maximum.
     */
    public static final int CAPACITY = 100000;
    /**
     * Transfer limit handed to ModEnergyStorage.
     */
    public static final int MAX_TRANSFER = 500;
    /**
     * Cost per grid slot that differs from the recipe's slot; the calculation multiplies it by 5
     * for targets with no recipe.
     */
    public static final int BASE_COST_PER_SLOT = 300;

    /**
     * While above zero, receiveEnergyDirect accepts nothing and auto-restart waits; serverTick
     * counts it down once per tick while the structure is complete.
     */
    private int cooldownTicks = 0;
    /**
     * Incremented on each failed energy draw or structure break while active; passed to
     * OverloadExplosionManager for its rolls, and kept across save and load.
     */
    private int overloadCount = 0;
    /**
     * Set by every forced stop. Auto-restart in serverTick only considers machines with this flag
     * set, and receiveEnergyDirect caps input at 10 per call while it is true.
     */
    private boolean emergencyShutdown = false;

    /**
     * Flipped only by serverTick after validateTopology; the serverTick logic after the validation
     * step is skipped while this is false.
     */
    private boolean isStructureComplete = false;
    /**
     * Port linked by the last successful validateTopology; unlinkPort clears it.
     */
    private BlockPos linkedPortPos = null;

    /**
     * Offset of one structure block from the core in the core's own frame: right, up and back,
     * which getRelativePos turns into world offsets for the current facing.
     */
    public record StructurePart(int right, int up, int back, Block expectedBlock) {}

    /**
     * 100 parts: the port at (0,-2,3), 48 chassis filling the rest of the 7x7 layer at up -2, 15
     * base nodes at up -1, and four 9-block emitter columns at the corners. validateTopology
     * records the position of the single SINGULARITY_PORT entry as the port to link.
     */
    public static final List<StructurePart> PATTERN = List.of(
            new StructurePart(0, -2, 3, ModBlocks.SINGULARITY_PORT.get()),
            new StructurePart(-3, -2, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-2, -2, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -2, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -2, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -2, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -2, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -2, -3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -2, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-2, -2, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -2, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -2, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -2, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -2, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -2, -2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -2, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-2, -2, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -2, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -2, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -2, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -2, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -2, -1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-2, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -2, 0, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-2, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -2, 1, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -2, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-2, -2, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -2, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(0, -2, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -2, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -2, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -2, 2, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-3, -2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-2, -2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(1, -2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(2, -2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(3, -2, 3, ModBlocks.STRUCTURAL_CHASSIS.get()),
            new StructurePart(-1, -1, -1, ModBlocks.BASE_NODE.get()),
            new StructurePart(0, -1, -1, ModBlocks.BASE_NODE.get()),
            new StructurePart(1, -1, -1, ModBlocks.BASE_NODE.get()),
            new StructurePart(-1, -1, 0, ModBlocks.BASE_NODE.get()),
            new StructurePart(0, -1, 0, ModBlocks.BASE_NODE.get()),
            new StructurePart(1, -1, 0, ModBlocks.BASE_NODE.get()),
            new StructurePart(-1, -1, 1, ModBlocks.BASE_NODE.get()),
            new StructurePart(0, -1, 1, ModBlocks.BASE_NODE.get()),
            new StructurePart(1, -1, 1, ModBlocks.BASE_NODE.get()),
            new StructurePart(-1, -1, 2, ModBlocks.BASE_NODE.get()),
            new StructurePart(0, -1, 2, ModBlocks.BASE_NODE.get()),
            new StructurePart(1, -1, 2, ModBlocks.BASE_NODE.get()),
            new StructurePart(-1, -1, 3, ModBlocks.BASE_NODE.get()),
            new StructurePart(0, -1, 3, ModBlocks.BASE_NODE.get()),
            new StructurePart(1, -1, 3, ModBlocks.BASE_NODE.get()),
            new StructurePart(2, -1, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, -1, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, -1, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, -1, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, 0, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, 0, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, 0, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, 0, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, 1, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, -1, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, -1, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, -1, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, -1, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, 0, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, 0, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, 0, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, 0, 3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, 1, 2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, -1, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, -1, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, -1, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, -1, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, 0, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, 0, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, 0, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(3, 0, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(2, 1, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, -1, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, -1, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, -1, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, -1, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, 0, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, 0, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, 0, -2, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-3, 0, -3, ModBlocks.MATRIX_EMITTER.get()),
            new StructurePart(-2, 1, -2, ModBlocks.MATRIX_EMITTER.get())
    );

    /**
     * The storage calls setChangedAndSync through this callback, so energy changes mark the block
     * dirty and push an update.
     */
    private final ModEnergyStorage energyStorage = new ModEnergyStorage(CAPACITY, MAX_TRANSFER, this::setChangedAndSync);
    private final LazyOptional<ModEnergyStorage> energyOptional = LazyOptional.of(() -> energyStorage);

    /**
     * One custom 3x3 matrix per target item. A second save for the same item replaces the first.
     * Cost and matching walk this HashMap in its own iteration order.
     */
    private final Map<Item, NonNullList<ItemStack>> savedMatrices = new HashMap<>();
    /**
     * Snapshot of what autoFetchVanillaRecipe last put into slots 7–15. Comparing the live grid
     * against it tells which slots the player changed.
     */
    private final NonNullList<ItemStack> currentVanillaMatrix = NonNullList.m_122780_(9, ItemStack.f_41583_);

    /**
     * Per-tick drain used by serverTick, rebuilt by recalculateEnergyCost and also restored from
     * NBT.
     */
    private int activeEnergyCost = 0;

    /**
     * Slot 0 holds the quantum marker, slot 1 the target item, slots 2–6 modules read by
     * hasModule, and slots 7–15 the editable 3x3 grid.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(16) {
        @Override
        protected void onContentsChanged(int slot) {
            // The marker defines the zone whose volume feeds the cost, so a new marker needs a
            // fresh cost.
            if (slot == 0) {
                recalculateEnergyCost();
            }
            // A changed target copies the new stack and, on the server side only, refills the grid
            // from its recipe. Clearing slot 1 just copies the emptied stack and skips the fetch.
            if (slot == 1) {
                ItemStack newTarget = getStackInSlot(1);
                // Skipping equal stacks keeps a grid edit or a resync of the same target from
                // wiping the player's grid through another autoFetchVanillaRecipe.
                if (!ItemStack.m_41728_(targetItem, newTarget)) {
                    targetItem = newTarget.m_41777_();
                    if (f_58857_ != null && !f_58857_.f_46443_ && !targetItem.m_41619_()) {
                        autoFetchVanillaRecipe();
                    }
                }
            }
            // Every slot change, grid slots included, is marked and broadcast.
            setChangedAndSync();
        }
    };

    /**
     * Copy of slot 1 taken in onContentsChanged and in load. saveCurrentMatrix and
     * autoFetchVanillaRecipe read this field rather than the slot.
     */
    private ItemStack targetItem = ItemStack.f_41583_;
    private boolean active = false;
    /**
     * These three defaults are repeated in load for tags that lack the colour keys.
     */
    private int hologramColorStart = 0x00FFFF;
    private int hologramColorMid = 0xFFFF00;
    private int hologramColorEnd = 0xFF00FF;

    @Override
    public void setHologramColorStart(int rgb) {
        this.hologramColorStart = rgb;
        setChangedAndSync();
    }

    @Override
    public void setHologramColorEnd(int rgb) {
        this.hologramColorEnd = rgb;
        setChangedAndSync();
    }

    @Override
    public void setHologramColorMid(int rgb) {
        this.hologramColorMid = rgb;
        setChangedAndSync();
    }

    public int getHologramColorMid() {
        return hologramColorMid;
    }

    public int getHologramColorStart() {
        return hologramColorStart;
    }

    @Override
    public int getHologramColorEnd() {
        return hologramColorEnd;
    }

    private final software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache cache = software.bernie.geckolib.util.GeckoLibUtil.createInstanceCache(this);

    @Override
    public software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public void registerControllers(software.bernie.geckolib.core.animation.AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "controller" with transition length 0, driven each frame by
        // predicate.
        controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public AABB getRenderBoundingBox() {
        // A cube reaching 64 blocks from the core on each axis, 128 wide, so rendering continues
        // while the core is far off screen.
        return new AABB(
                f_58858_.m_123341_() - 64, f_58858_.m_123342_() - 64, f_58858_.m_123343_() - 64,
                f_58858_.m_123341_() + 64, f_58858_.m_123342_() + 64, f_58858_.m_123343_() + 64
        );
    }

    /**
     * Loops "working" only while the machine is both active and structurally complete. Otherwise
     * it resets the controller and stops, so a restart begins the loop from its start.
     */
    private software.bernie.geckolib.core.object.PlayState predicate(software.bernie.geckolib.core.animation.AnimationState<CraftingConfiguratorBlockEntity> event) {
        if (isActive() && isStructureComplete()) {
            event.getController().setAnimation(software.bernie.geckolib.core.animation.RawAnimation.begin().thenLoop("working"));
            return software.bernie.geckolib.core.object.PlayState.CONTINUE;
        }
        event.getController().forceAnimationReset();
        return software.bernie.geckolib.core.object.PlayState.STOP;
    }

    // Toggles the optional "hidden" property of a structure block, if it has one.
    private void setHiddenState(ServerLevel level, BlockPos pos, boolean hidden) {
        // Blocks whose state has no property called "hidden", or whose property of that name is
        // not boolean, are left untouched.
        BlockState state = level.m_8055_(pos);
        Property<?> property = state.m_60734_().m_49965_().m_61081_("hidden");
        if (property instanceof BooleanProperty boolProp) {
            BlockState newState = state.m_61124_(boolProp, hidden);
            // Writes the new state and then sends a block update with the old and new states, both
            // with flag 3.
            level.m_7731_(pos, newState, 3);
            level.m_7260_(pos, state, newState, 3);
        }
    }

    /**
     * Called once from serverTick when validation first succeeds, so every pattern block in the
     * current facing gets hidden=true.
     */
    public void hideStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            setHiddenState(level, targetPos, true);
        }
    }

    /**
     * Inverse of hideStructureBlocks, called when a formed structure fails validation. It uses the
     * facing at that moment, so the block positions must still agree with the facing used to hide
     * them.
     */
    public void showStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            setHiddenState(level, targetPos, false);
        }
    }

    public CraftingConfiguratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRAFTING_CONFIGURATOR.get(), pos, state);
    }

    /**
     * True when the last autoFetchVanillaRecipe found no recipe. saveCurrentMatrix copies it into
     * matricesWithoutVanillaRecipe, and getModifiedSlotsCount weighs the current grid by 5 while
     * it is set.
     */
    private boolean currentTargetHasNoVanillaRecipe = false;

    /**
     * Clears the grid and the snapshot, then copies the first non-DynamicConfiguratorRecipe
     * crafting recipe whose result is the target's item into both. It finishes by recording
     * whether a recipe was found, pushing a block update and recomputing the cost.
     */
    @SuppressWarnings("unchecked")
    private void autoFetchVanillaRecipe() {
        // Without a level there is no recipe manager; without a target there is nothing to look
        // up. In both cases the grid is left as it was.
        if (f_58857_ == null || targetItem.m_41619_()) return;

        // Slot i maps to grid index i-7, so slots 7–15 cover indices 0–8.
        for (int i = 7; i <= 15; i++) {
            inventory.setStackInSlot(i, ItemStack.f_41583_);
            currentVanillaMatrix.set(i - 7, ItemStack.f_41583_);
        }

        boolean found = false;
        // Recipes are scanned in the order this list returns them, and the loop stops at the first
        // whose result matches, so only one recipe per item is ever used.
        List<net.minecraft.world.item.crafting.CraftingRecipe> recipes = f_58857_.m_7465_().m_44013_(RecipeType.f_44107_);

        for (net.minecraft.world.item.crafting.CraftingRecipe recipe : recipes) {
            // Skipping this type keeps the lookup from finding the recipe that produces the
            // configurator's own custom outputs.
            if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;

            // Only the result's item is compared, so recipes that give the same item with a
            // different count or tag also match.
            if (recipe.m_8043_(f_58857_.m_9598_()).m_150930_(targetItem.m_41720_())) {
                NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.m_7527_();

                // At most 9 ingredients are read. Ingredients where m_43947_ is true, or with no
                // matching stacks, leave their grid slot as cleared above.
                for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                    net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                    if (!ing.m_43947_()) {
                        ItemStack[] matchingStacks = ing.m_43908_();
                        if (matchingStacks.length > 0) {
                            // The first matching stack stands in for the whole ingredient, placed
                            // with gridSlot so shaped patterns narrower than 3 land in the right
                            // row.
                            inventory.setStackInSlot(7 + gridSlot(recipe, i), matchingStacks[0].m_41777_());
                            currentVanillaMatrix.set(gridSlot(recipe, i), matchingStacks[0].m_41777_());
                        }
                    }
                }
                found = true;
                break;
            }
        }

        // Stays false when a recipe is found even if all of its ingredients were skipped, leaving
        // a blank grid.
        this.currentTargetHasNoVanillaRecipe = !found;
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        // The cost depends only on savedMatrices and the zone, not the grid, so this mainly
        // refreshes the cost for the zone and current saves.
        recalculateEnergyCost();
    }

    /**
     * Rotates a part's offset into world space for the given facing. For part (0,-2,3), NORTH
     * gives (0,-2,3), SOUTH (0,-2,-3), WEST (3,-2,0) and EAST (-3,-2,0). Any other direction
     * leaves x and z at 0, so only the up offset applies.
     */
    public BlockPos getRelativePos(BlockPos corePos, Direction facing, StructurePart part) {
        int x = 0, z = 0;
        switch (facing) {
            case NORTH -> { x = part.right; z = part.back; }
            case SOUTH -> { x = -part.right; z = -part.back; }
            case WEST  -> { x = part.back;   z = -part.right; }
            case EAST  -> { x = -part.back;  z = part.right; }
        }
        return corePos.m_7918_(x, part.up, z);
    }

    /**
     * Uses the facing from this entity's own block state, not a parameter, so it must run on the
     * entity at corePos. It returns false at the first wrong pattern block or occupied free cell.
     * On success it also re-links the port, which serverTick triggers on every periodic check.
     */
    public boolean validateTopology(ServerLevel level, BlockPos corePos) {
        Direction facing = m_58900_().m_61143_(BlockStateProperties.f_61374_);
        BlockPos foundPortPos = null;

        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            // Block identity only; the state of the block, including its hidden property, is not
            // compared.
            if (level.m_8055_(targetPos).m_60734_() != part.expectedBlock()) {
                return false;
            }
            if (part.expectedBlock() == ModBlocks.SINGULARITY_PORT.get()) {
                foundPortPos = targetPos;
            }
        }

        // Scans the 7x6x7 box around the core, which is 294 cells, skipping the core and the 100
        // pattern cells. Every remaining cell must be clear.
        for (int r = -3; r <= 3; r++) {
            for (int u = -2; u <= 3; u++) {
                for (int b = -3; b <= 3; b++) {
                    // The core's own position is not in PATTERN, so it is skipped here explicitly.
                    if (r == 0 && u == 0 && b == 0) continue;

                    boolean isStructurePart = false;
                    // Linear search of all 100 parts per cell.
                    for (StructurePart part : PATTERN) {
                        if (part.right() == r && part.up() == u && part.back() == b) {
                            isStructurePart = true;
                            break;
                        }
                    }
                    if (isStructurePart) continue;

                    StructurePart checkSpace = new StructurePart(r, u, b, null);
                    BlockPos airCheckPos = getRelativePos(corePos, facing, checkSpace);
                    BlockState blockState = level.m_8055_(airCheckPos);

                    // Cells two or more above the core must pass m_60795_. Lower cells may also
                    // hold one of the three Blocks listed below, which the code calls
                    // isAllowedRedstone.
                    if (u >= 2) {
                        if (!blockState.m_60795_()) return false;
                    } else {
                        boolean isAllowedRedstone = blockState.m_60713_(net.minecraft.world.level.block.Blocks.f_50088_) ||
                                blockState.m_60713_(net.minecraft.world.level.block.Blocks.f_50328_) ||
                                blockState.m_60713_(net.minecraft.world.level.block.Blocks.f_50146_);

                        if (!blockState.m_60795_() && !isAllowedRedstone) {
                            return false;
                        }
                    }
                }
            }
        }

        // A valid structure always has a port block, but linking still needs a
        // SingularityPortBlockEntity there. Without one, the method returns true with
        // linkedPortPos left unchanged.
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
     * Clears the port's master only if the entity at the stored position is still a
     * SingularityPortBlockEntity. The stored position is dropped either way.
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
     * Lets the removal hook tell a chunk unload apart from the block actually going away, so
     * unloading an active machine does not trigger forceExplode.
     */
    private boolean isUnloading = false;

    @Override
    public void onChunkUnloaded() {
        this.isUnloading = true;
        super.onChunkUnloaded();
    }

    /**
     * Client side only forwards to the sound manager; all machine logic runs in serverTick.
     */
    public static void clientTick(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, CraftingConfiguratorBlockEntity be) {
        com.solrelix.client.sound.MechanismSoundManager.tick(be);
    }

    /**
     * Per-tick order: rifts tick, structure check, cooldown, particles, auto-restart, then the
     * energy drain. A broken structure stops the machine in the same tick, before any cost is
     * drawn.
     */
    @SuppressWarnings("unchecked")
    public static void serverTick(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, CraftingConfiguratorBlockEntity be) {
        // Returns unless the level is a ServerLevel with f_46443_ false.
        if (level.f_46443_ || !(level instanceof ServerLevel serverLevel)) return;

        // Runs every tick, even while the structure is incomplete, so effects already started near
        // pos keep ticking.
        com.solrelix.util.OverloadExplosionManager.tickActiveRifts(serverLevel, pos);

        if (be.isStructureComplete) {
            // A formed structure is rechecked when level.m_46467_() is a multiple of 15, an
            // unformed one when it is a multiple of 12. A break can go unnoticed for up to 14
            // ticks.
            if (level.m_46467_() % 15 == 0) {
                boolean valid = be.validateTopology(serverLevel, pos);
                if (!valid) {
                    Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                    be.showStructureBlocks(serverLevel, pos, facing);
                    be.isStructureComplete = false;

                    boolean wasActive = be.active;

                    // A structure break while formed always empties the energy buffer and forces a
                    // 100-tick shutdown, whether or not the machine was running.
                    be.energyStorage.setEnergy(0);
                    be.active = false;
                    be.emergencyShutdown = true;
                    be.cooldownTicks = 100;
                    be.unlinkPort(serverLevel);

                    BlockState currentState = level.m_8055_(pos);
                    level.m_7260_(pos, currentState, currentState, 3);

                    be.setChangedAndSync();

                    // Only a break while running counts as an overload and rolls for an explosion,
                    // using the count after incrementing.
                    if (wasActive) {
                        be.overloadCount++;
                        com.solrelix.util.OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount);
                    }
                }
            }
        } else {
            if (level.m_46467_() % 12 == 0) {
                boolean valid = be.validateTopology(serverLevel, pos);
                if (valid) {
                    be.isStructureComplete = true;
                    Direction facing = be.m_58900_().m_61143_(BlockStateProperties.f_61374_);
                    be.hideStructureBlocks(serverLevel, pos, facing);
                    be.setChangedAndSync();
                }
            }
        }

        // Everything below needs a formed structure, so cooldown does not count down while the
        // structure is broken.
        if (!be.isStructureComplete) return;

        // The countdown syncs every tick so the menu's cooldown display stays current.
        if (be.cooldownTicks > 0) {
            be.cooldownTicks--;
            be.setChangedAndSync();
        }

        // Particles outline the marker's zone every 5 ticks while a holo projector module sits in
        // slots 2–6.
        if (be.hasModule(com.solrelix.init.ModItems.MODULE_HOLO_PROJECTOR.get()) && level.m_46467_() % 5 == 0) {
            com.solrelix.util.AabbParticles.spawnBoxParticles(serverLevel, be.getQuantumZoneBox(), be.hologramColorStart, be.hologramColorMid, be.hologramColorEnd);
        }

        ItemStack marker = be.getMarkerStack();
        // Auto-restart applies only after a forced shutdown whose cooldown has expired, with a
        // marker that has both points. A machine switched off through setActive(false) without a
        // shutdown stays off.
        if (!be.active && !marker.m_41619_() && be.emergencyShutdown && be.cooldownTicks == 0) {
            BlockPos pointA = QuantumMarkerItem.getPointA(marker);
            BlockPos pointB = QuantumMarkerItem.getPointB(marker);

            if (pointA != null && pointB != null) {
                // 40% of the storage maximum, truncated: a maximum of 100000 gives 40000. The
                // restart also needs an operator router module and a zone that overlaps no other
                // registered zone.
                int threshold = (int) (be.energyStorage.getMaxEnergyStored() * 0.40);
                if (be.energyStorage.getEnergyStored() >= threshold && be.hasModule(com.solrelix.init.ModItems.MODULE_OPERATOR_ROUTER.get())
                        && !com.solrelix.util.ZoneManager.doesZoneOverlap(be)) {
                    be.active = true;
                    be.emergencyShutdown = false;
                    be.setChangedAndSync();
                }
            }
        }

        // While running with a marker, instability ticks and the full activeEnergyCost is drawn
        // each tick. A cost of 0 draws nothing and never overloads.
        if (be.active && !marker.m_41619_()) {
            com.solrelix.util.OverloadExplosionManager.tickInstability(serverLevel, pos, be.getQuantumZoneBox(), be.overloadCount, be.activeEnergyCost);
            int passiveCostPerTick = be.getEnergyCost();
            if (passiveCostPerTick > 0) {
                // A failed draw of the full cost counts as an overload and rolls for an explosion
                // with the new count.
                if (!be.energyStorage.consume(passiveCostPerTick, false)) {
                    be.overloadCount++;
                    boolean exploded = com.solrelix.util.OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount);
                    // After an explosion, the tick ends without resetting energy or state.
                    if (exploded) return;
                    be.energyStorage.setEnergy(0);
                    be.active = false;
                    be.emergencyShutdown = true;
                    be.cooldownTicks = 100;
                    be.setChangedAndSync();
                }
            }
        }
    }

    /**
     * Sums, over all saved matrices, 300 per slot that differs from the item's first recipe, or
     * 1500 per slot with no recipe. It then adds a zone term from getZoneVolume. Two changed slots
     * on a backed target plus a 10x10x10 zone give 600 + 894 = 1494.
     */
    public void recalculateEnergyCost() {
        if (f_58857_ == null) return;

        int slotsBaseCost = 0;
        List<net.minecraft.world.item.crafting.CraftingRecipe> allRecipes = f_58857_.m_7465_().m_44013_(RecipeType.f_44107_);

        // Every saved matrix is charged, not only the one currently in the grid.
        for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
            Item target = entry.getKey();
            NonNullList<ItemStack> customMatrix = entry.getValue();

            NonNullList<ItemStack> vanillaMatrix = NonNullList.m_122780_(9, ItemStack.f_41583_);
            boolean recipeFound = false;

            for (net.minecraft.world.item.crafting.CraftingRecipe recipe : allRecipes) {
                if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;

                // The same first-match rule as autoFetchVanillaRecipe, so the baseline here agrees
                // with the one the player edited against.
                if (recipe.m_8043_(f_58857_.m_9598_()).m_150930_(target)) {
                    NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.m_7527_();
                    for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                        net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                        if (!ing.m_43947_()) {
                            ItemStack[] matchingStacks = ing.m_43908_();
                            if (matchingStacks.length > 0) {
                                vanillaMatrix.set(gridSlot(recipe, i), matchingStacks[0].m_41777_());
                            }
                        }
                    }
                    recipeFound = true;
                    break;
                }
            }

            // A slot counts as different unless both sides are empty by m_41619_ or m_41656_
            // reports them equal.
            int diff = 0;
            for (int i = 0; i < 9; i++) {
                ItemStack v = vanillaMatrix.get(i);
                ItemStack c = customMatrix.get(i);
                boolean emptyMatch = v.m_41619_() && c.m_41619_();
                if (!emptyMatch && !ItemStack.m_41656_(v, c)) diff++;
            }

            // The baseline of a target with no recipe is an all-empty grid, so each filled slot
            // counts, at five times the rate.
            slotsBaseCost += recipeFound ? (diff * BASE_COST_PER_SLOT) : (diff * BASE_COST_PER_SLOT * 5);
        }

        double volume = getZoneVolume();
        double volumeFactor = Math.pow(volume, 0.2);
        // 300 × (V^0.2 − 1), floored at 0. V=1, as with no marker, costs 0. V=1000 gives 1000^0.2
        // ≈ 3.981, so 300 × 2.981 truncates to 894.
        int zoneCost = (int) (300 * (Math.max(1.0, volumeFactor) - 1.0));

        activeEnergyCost = slotsBaseCost + zoneCost;
    }

    /** The 3x3 grid slot of a recipe's ingredient i: a shaped recipe lists its width x height pattern row by row. */
    private static int gridSlot(net.minecraft.world.item.crafting.CraftingRecipe recipe, int i) {
        if (!(recipe instanceof net.minecraft.world.item.crafting.ShapedRecipe shaped)) return i;
        // For width 2, index 3 is row 1, column 1: (3/2)*3 + 3%2 = 4. With width 3 every index
        // maps to itself.
        return (i / shaped.m_44220_()) * 3 + i % shaped.m_44220_();
    }

    /**
     * Cost of one saved matrix by the same rule as recalculateEnergyCost, without the zone term.
     */
    public int getEnergyCostFor(Item item) {
        NonNullList<ItemStack> customMatrix = savedMatrices.get(item);
        // Returns 0 for an item with no saved matrix, and before the level is set.
        if (customMatrix == null || f_58857_ == null) return 0;

        NonNullList<ItemStack> vanillaMatrix = NonNullList.m_122780_(9, ItemStack.f_41583_);
        boolean recipeFound = false;

        List<net.minecraft.world.item.crafting.CraftingRecipe> allRecipes = f_58857_.m_7465_().m_44013_(RecipeType.f_44107_);
        for (net.minecraft.world.item.crafting.CraftingRecipe recipe : allRecipes) {
            if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;
            if (recipe.m_8043_(f_58857_.m_9598_()).m_150930_(item)) {
                NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.m_7527_();
                for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                    net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                    if (!ing.m_43947_()) {
                        ItemStack[] matchingStacks = ing.m_43908_();
                        if (matchingStacks.length > 0) vanillaMatrix.set(gridSlot(recipe, i), matchingStacks[0]);
                    }
                }
                recipeFound = true;
                break;
            }
        }

        int diff = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack v = vanillaMatrix.get(i);
            ItemStack c = customMatrix.get(i);
            boolean emptyMatch = v.m_41619_() && c.m_41619_();
            if (!emptyMatch && !ItemStack.m_41656_(v, c)) diff++;
        }

        return recipeFound ? (diff * BASE_COST_PER_SLOT) : (diff * BASE_COST_PER_SLOT * 5);
    }

    /**
     * Block count of the marker's box, with both corners counted inclusively. A=(0,0,0) and
     * B=(2,0,4) give 3 × 1 × 5 = 15. It returns 1.0, which adds no zone cost, when the marker or
     * either point is missing.
     */
    public double getZoneVolume() {
        ItemStack marker = getMarkerStack();
        if (marker.m_41619_()) return 1.0;
        BlockPos posA = QuantumMarkerItem.getPointA(marker);
        BlockPos posB = QuantumMarkerItem.getPointB(marker);
        if (posA == null || posB == null) return 1.0;
        int width = Math.abs(posA.m_123341_() - posB.m_123341_()) + 1;
        int height = Math.abs(posA.m_123342_() - posB.m_123342_()) + 1;
        int depth = Math.abs(posA.m_123343_() - posB.m_123343_()) + 1;
        return (double) width * height * depth;
    }

    /**
     * Targets whose matrix was saved while no recipe existed for them; kept in step with
     * savedMatrices by saveCurrentMatrix and removeMatrix.
     */
    private final java.util.Set<Item> matricesWithoutVanillaRecipe = new java.util.HashSet<>();

    /**
     * Hands out the live set, so callers see later changes and can modify it.
     */
    public java.util.Set<Item> getUnbackedTargets() {
        return matricesWithoutVanillaRecipe;
    }

    /**
     * Stores slots 7–15 as the matrix for the target item, then clears the target, grid and
     * snapshot. An unchanged grid is treated as cancel: it clears the same things but saves
     * nothing and leaves any earlier matrix for that item in place.
     */
    public void saveCurrentMatrix() {
        if (this.targetItem.m_41619_()) return;
        int diff = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack current = inventory.getStackInSlot(7 + i);
            ItemStack vanilla = currentVanillaMatrix.get(i);
            boolean emptyMatch = current.m_41619_() && vanilla.m_41619_();
            if (!emptyMatch && !ItemStack.m_41656_(current, vanilla)) diff++;
        }
        if (diff == 0) {
            this.targetItem = ItemStack.f_41583_;
            this.currentTargetHasNoVanillaRecipe = false;
            inventory.setStackInSlot(1, ItemStack.f_41583_);
            for (int i = 7; i <= 15; i++) {
                inventory.setStackInSlot(i, ItemStack.f_41583_);
                currentVanillaMatrix.set(i - 7, ItemStack.f_41583_);
            }
            setChangedAndSync();
            return;
        }
        // The item and the recipe flag are captured before slot 1 is cleared, because clearing it
        // fires onContentsChanged and replaces targetItem.
        Item savedTarget = targetItem.m_41720_();
        boolean noVanillaRecipe = currentTargetHasNoVanillaRecipe;
        NonNullList<ItemStack> matrix = NonNullList.m_122780_(9, ItemStack.f_41583_);
        for (int i = 0; i < 9; i++) {
            matrix.set(i, inventory.getStackInSlot(7 + i).m_41777_());
        }
        // Overwrites any earlier matrix for the same item.
        savedMatrices.put(savedTarget, matrix);
        // Each clear below fires onContentsChanged, so the entity is marked and synced once per
        // slot.
        inventory.setStackInSlot(1, ItemStack.f_41583_);
        for (int i = 7; i <= 15; i++) {
            inventory.setStackInSlot(i, ItemStack.f_41583_);
            currentVanillaMatrix.set(i - 7, ItemStack.f_41583_);
        }
        this.targetItem = ItemStack.f_41583_;
        this.currentTargetHasNoVanillaRecipe = false;
        // Re-saving an item that now has a recipe removes it from the no-recipe set.
        if (noVanillaRecipe) {
            matricesWithoutVanillaRecipe.add(savedTarget);
        } else {
            matricesWithoutVanillaRecipe.remove(savedTarget);
        }
        // The new matrix changes the sum of saved-matrix costs, so the cost is rebuilt before the
        // block update.
        recalculateEnergyCost();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        setChangedAndSync();
    }

    /**
     * Returns a one-item stack of the target whose saved matrix matches the 9 crafting slots. It
     * returns the empty stack when inactive, when nothing is saved, when the container has fewer
     * than 9 slots, or when no saved matrix matches.
     */
    public ItemStack matchMatrix(net.minecraft.world.Container craftSlots) {
        if (!isActive() || savedMatrices.isEmpty()) return ItemStack.f_41583_;
        if (craftSlots.m_6643_() < 9) return ItemStack.f_41583_;

        // Two saved matrices with the same layout resolve to whichever target the HashMap yields
        // first.
        for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
            NonNullList<ItemStack> matrix = entry.getValue();
            boolean isMatch = true;

            for (int i = 0; i < 9; i++) {
                ItemStack gridItem = craftSlots.m_8020_(i);
                ItemStack matrixItem = matrix.get(i);

                boolean gridEmpty = gridItem.m_41619_();
                boolean matrixEmpty = matrixItem.m_41619_();

                // Emptiness must agree in every slot, so the grid's layout must match the saved
                // matrix exactly, with no shifting.
                if (gridEmpty != matrixEmpty) {
                    isMatch = false;
                    break;
                }

                // Only the item is compared; counts and tags on either stack are ignored.
                if (!gridEmpty && gridItem.m_41720_() != matrixItem.m_41720_()) {
                    isMatch = false;
                    break;
                }
            }

            if (isMatch) {
                return new ItemStack(entry.getKey());
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Returns the live map; callers that change it bypass the cost recalculation and the no-recipe
     * set.
     */
    public Map<Item, NonNullList<ItemStack>> getSavedMatrices() {
        return savedMatrices;
    }

    /**
     * Removes both records of the item and rebuilds the cost. An item that was never saved still
     * triggers the recalculation and sync.
     */
    public void removeMatrix(Item item) {
        savedMatrices.remove(item);
        matricesWithoutVanillaRecipe.remove(item);
        recalculateEnergyCost();
        setChangedAndSync();
    }

    /**
     * True when any grid slot differs from the snapshot by the same test saveCurrentMatrix uses.
     * False without a target.
     */
    public boolean isRecipeModified() {
        if (targetItem.m_41619_()) return false;
        for (int i = 0; i < 9; i++) {
            ItemStack current = inventory.getStackInSlot(7 + i);
            ItemStack vanilla = currentVanillaMatrix.get(i);
            boolean emptyMatch = current.m_41619_() && vanilla.m_41619_();
            if (!emptyMatch && !ItemStack.m_41656_(current, vanilla)) return true;
        }
        return false;
    }

    /**
     * Refills the grid from the recipe, discarding the player's edits. With no target or level,
     * autoFetchVanillaRecipe does nothing, but a sync is still sent.
     */
    public void resetRecipe() {
        autoFetchVanillaRecipe();
        setChangedAndSync();
    }

    /**
     * Two modes. With no target it sums the differing slots across all saved matrices, counting
     * unbacked ones five times. With a target it counts the grid's differing slots, times 5 if the
     * target has no recipe.
     */
    public int getModifiedSlotsCount() {
        if (targetItem.m_41619_()) {
            if (f_58857_ == null) return 0;
            int totalSavedDiff = 0;
            List<net.minecraft.world.item.crafting.CraftingRecipe> allRecipes = f_58857_.m_7465_().m_44013_(RecipeType.f_44107_);

            for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
                Item target = entry.getKey();
                NonNullList<ItemStack> customMatrix = entry.getValue();

                NonNullList<ItemStack> vanillaMatrix = NonNullList.m_122780_(9, ItemStack.f_41583_);
                boolean recipeFound = false;

                for (net.minecraft.world.item.crafting.CraftingRecipe recipe : allRecipes) {
                    if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;
                    if (recipe.m_8043_(f_58857_.m_9598_()).m_150930_(target)) {
                        NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.m_7527_();
                        for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                            net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                            if (!ing.m_43947_()) {
                                ItemStack[] matchingStacks = ing.m_43908_();
                                if (matchingStacks.length > 0) vanillaMatrix.set(gridSlot(recipe, i), matchingStacks[0].m_41777_());
                            }
                        }
                        recipeFound = true;
                        break;
                    }
                }

                int diff = 0;
                for (int i = 0; i < 9; i++) {
                    ItemStack v = vanillaMatrix.get(i);
                    ItemStack c = customMatrix.get(i);
                    boolean emptyMatch = v.m_41619_() && c.m_41619_();
                    if (!emptyMatch && !ItemStack.m_41656_(v, c)) diff++;
                }
                // A backed target with 2 changes and an unbacked one with 1 total 2 + 5 = 7.
                totalSavedDiff += recipeFound ? diff : (diff * 5);
            }
            return totalSavedDiff;
        }

        int diff = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack current = inventory.getStackInSlot(7 + i);
            ItemStack vanilla = currentVanillaMatrix.get(i);
            boolean emptyMatch = current.m_41619_() && vanilla.m_41619_();
            if (!emptyMatch && !ItemStack.m_41656_(current, vanilla)) diff++;
        }
        return currentTargetHasNoVanillaRecipe ? (diff * 5) : diff;
    }

    /**
     * The value last set by recalculateEnergyCost or loaded from NBT; it is not recomputed here.
     */
    public int getEnergyCost() { return activeEnergyCost; }

    public ItemStackHandler getInventory() { return inventory; }

    public ItemStack getMarkerStack() { return inventory.getStackInSlot(0); }
    @Override public boolean isActive() { return active; }

    /**
     * Turning on fails into a 120-tick shutdown if the zone overlaps another registered zone.
     * Otherwise it plays the start sound on the server and clears the shutdown flag. Turning off
     * leaves emergencyShutdown and cooldown as they were. Structure and energy are not checked
     * here.
     */
    public void setActive(boolean active) {
        if (active) {
            if (com.solrelix.util.ZoneManager.doesZoneOverlap(this)) {
                this.active = false;
                this.emergencyShutdown = true;
                this.cooldownTicks = 120;
                setChangedAndSync();
                return;
            }
            if (this.f_58857_ instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, f_58858_, com.solrelix.init.ModSounds.START_BEAMS.get(), net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
            }
            this.emergencyShutdown = false;
        }
        this.active = active;
        setChangedAndSync();
    }

    public ModEnergyStorage getEnergyStorage() { return energyStorage; }
    @Override public boolean isStructureComplete() { return isStructureComplete; }
    public boolean isOverloaded() { return emergencyShutdown; }
    public int getCooldownTicks() { return cooldownTicks; }

    /**
     * Checks slots 2–6 only; any count of the module counts once.
     */
    public boolean hasModule(Item moduleItem) {
        for (int i = 2; i <= 6; i++) {
            if (this.inventory.getStackInSlot(i).m_150930_(moduleItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses all input during cooldown. While shut down it passes at most 10 per call to the
     * storage. Syncing happens only when energy was actually accepted and not simulated.
     */
    @Override
    public int receiveEnergyDirect(int maxReceive, boolean simulate) {
        if (this.cooldownTicks > 0) return 0;
        if (this.emergencyShutdown) {
            maxReceive = Math.min(maxReceive, 10);
        }
        int received = this.energyStorage.receiveEnergy(maxReceive, simulate);
        if (received > 0 && !simulate) {
            setChangedAndSync();
        }
        return received;
    }

    /**
     * Turns the marker's two corners into a box whose max side is one larger, so whole blocks are
     * covered. A=(0,0,0) and B=(2,0,4) give (0,0,0)–(3,1,5). It returns null without a marker or
     * either point.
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
        double maxX = Math.max(posA.m_123341_(), posB.m_123341_()) + 1;
        double maxY = Math.max(posA.m_123342_(), posB.m_123342_()) + 1;
        double maxZ = Math.max(posA.m_123343_(), posB.m_123343_()) + 1;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Calls m_6596_ and, on the server side, sends a block update with the unchanged state so the
     * update tag reaches clients. Hologram setters, storage changes and inventory changes all
     * route through here.
     */
    private void setChangedAndSync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    public int getOverloadCount() { return overloadCount; }

    @Override
    public void setOverloadCount(int count) { this.overloadCount = count; }

    /**
     * Chance for the next overload roll at the current count; containerData rounds it to an int
     * for the menu.
     */
    public float getNextExplosionChance() {
        return com.solrelix.util.OverloadExplosionManager.computeExplosionChance(overloadCount);
    }

    private final LazyOptional<ItemStackHandler> inventoryOptional = LazyOptional.of(() -> inventory);

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // All 16 slots are exposed as the item handler on every side, since the side argument is
        // ignored.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return inventoryOptional.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Both held optionals are invalidated so cached capability handles stop resolving.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        inventoryOptional.invalidate();
        energyOptional.invalidate();
    }

    /**
     * Writes everything clients and reloads need, including the current target's snapshot and
     * recipe flag, so an open edit survives a reload.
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
        tag.m_128405_("HoloStart", this.hologramColorStart);
        tag.m_128405_("HoloMid", this.hologramColorMid);
        tag.m_128405_("HoloEnd", this.hologramColorEnd);

        ListTag matricesTag = new ListTag();
        for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
            CompoundTag matrixTag = new CompoundTag();
            // A matrix whose item has no registry key is dropped from the save.
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey());
            if (itemId != null) {
                matrixTag.m_128359_("TargetItem", itemId.toString());
                ListTag itemsTag = new ListTag();
                for (ItemStack stack : entry.getValue()) {
                    itemsTag.add(stack.m_41739_(new CompoundTag()));
                }
                matrixTag.m_128365_("Ingredients", itemsTag);
                matricesTag.add(matrixTag);
            }
        }
        // The cost is saved rather than rebuilt on load, because load has no recipe lookup.
        tag.m_128405_("ActiveEnergyCost", this.activeEnergyCost);
        ListTag unbackedList = new ListTag();
        for (Item item : matricesWithoutVanillaRecipe) {
            CompoundTag itemTag = new CompoundTag();
            itemTag.m_128359_("id", ForgeRegistries.ITEMS.getKey(item).toString());
            unbackedList.add(itemTag);
        }
        tag.m_128365_("UnbackedRecipes", unbackedList);

        // All 9 snapshot slots are written in order, so load can read indices 0–8.
        ListTag vanillaTag = new ListTag();
        for (ItemStack st : currentVanillaMatrix) vanillaTag.add(st.m_41739_(new CompoundTag()));
        tag.m_128365_("CurrentVanillaMatrix", vanillaTag);
        tag.m_128379_("CurrentTargetHasNoVanillaRecipe", currentTargetHasNoVanillaRecipe);
        tag.m_128365_("Matrices", matricesTag);
    }

    /**
     * The inventory is read before targetItem, since the target is taken from slot 1. Missing
     * boolean and int keys load as false and 0.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        energyStorage.deserializeNBT(tag.m_128423_("Energy"));
        active = tag.m_128471_("Active");
        emergencyShutdown = tag.m_128471_("EmergencyShutdown");
        if (tag.m_128441_("Inventory")) inventory.deserializeNBT(tag.m_128469_("Inventory"));
        isStructureComplete = tag.m_128471_("IsStructureComplete");
        cooldownTicks = tag.m_128451_("CooldownTicks");
        // Set directly, without onContentsChanged, so loading never triggers a recipe fetch that
        // would overwrite the loaded grid.
        targetItem = inventory.getStackInSlot(1);

        this.activeEnergyCost = tag.m_128451_("ActiveEnergyCost");

        this.overloadCount = tag.m_128451_("OverloadCount");

        // Keeps the constructor defaults for tags saved without colour keys.
        this.hologramColorStart = tag.m_128441_("HoloStart") ? tag.m_128451_("HoloStart") : 0x00FFFF;
        this.hologramColorMid   = tag.m_128441_("HoloMid") ? tag.m_128451_("HoloMid") : 0xFFFF00;
        this.hologramColorEnd   = tag.m_128441_("HoloEnd") ? tag.m_128451_("HoloEnd") : 0xFF00FF;

        // Reads indices 0–8 without checking the list's size.
        if (tag.m_128441_("CurrentVanillaMatrix")) {
            ListTag vanillaTag = tag.m_128437_("CurrentVanillaMatrix", 10);
            for (int i = 0; i < 9; i++) {
                currentVanillaMatrix.set(i, ItemStack.m_41712_(vanillaTag.m_128728_(i)));
            }
        }

        // Both collections are cleared first, so a load replaces, rather than merges with, the
        // entries already held.
        matricesWithoutVanillaRecipe.clear();
        if (tag.m_128441_("UnbackedRecipes")) {
            ListTag unbackedList = tag.m_128437_("UnbackedRecipes", 10);
            for (int i = 0; i < unbackedList.size(); i++) {
                CompoundTag itemTag = unbackedList.m_128728_(i);
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemTag.m_128461_("id")));
                // Ids that resolve to null or to Items.f_41852_ are dropped.
                if (item != null && item != net.minecraft.world.item.Items.f_41852_) matricesWithoutVanillaRecipe.add(item);
            }
        }

        // Each matrix is filled from at most 9 stored stacks; the remaining slots keep the list's
        // fill value.
        savedMatrices.clear();
        if (tag.m_128441_("Matrices")) {
            ListTag matricesTag = tag.m_128437_("Matrices", 10);
            for (int i = 0; i < matricesTag.size(); i++) {
                CompoundTag matrixTag = matricesTag.m_128728_(i);
                Item target = ForgeRegistries.ITEMS.getValue(new ResourceLocation(matrixTag.m_128461_("TargetItem")));
                if (target != null && target != net.minecraft.world.item.Items.f_41852_) {
                    ListTag itemsTag = matrixTag.m_128437_("Ingredients", 10);
                    NonNullList<ItemStack> matrix = NonNullList.m_122780_(9, ItemStack.f_41583_);
                    for (int j = 0; j < itemsTag.size() && j < 9; j++) {
                        matrix.set(j, ItemStack.m_41712_(itemsTag.m_128728_(j)));
                    }
                    savedMatrices.put(target, matrix);
                }
            }
        }

        currentTargetHasNoVanillaRecipe = tag.m_128471_("CurrentTargetHasNoVanillaRecipe");
    }

    /**
     * The update tag carries the full saved state, so clients get the inventory, matrices and
     * colours as well as energy.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    /**
     * The packet is built from this entity's update tag, which setChangedAndSync triggers through
     * the block update.
     */
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.solrelix.crafting_configurator");
    }

    /**
     * The menu gets this entity directly plus containerData for its synced numbers.
     */
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, @NotNull Inventory inventory, @NotNull Player player) {
        return new CraftingConfiguratorMenu(containerId, inventory, this, containerData);
    }

    /**
     * Registers with ZoneManager once a level is attached, which lets overlap checks find this
     * machine.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (f_58857_ != null) com.solrelix.util.ZoneManager.register(this);
    }

    /**
     * If the machine was active on the server and the block at its position is no longer a
     * configurator, it explodes. This does not happen during a chunk unload or while a
     * self-destruct is already running. It then unregisters from ZoneManager on the server side.
     */
    @Override
    public void m_7651_() {
        if (!isUnloading && active && f_58857_ != null && !f_58857_.f_46443_ && f_58857_ instanceof ServerLevel serverLevel) {
            if (!f_58857_.m_8055_(f_58858_).m_60713_(ModBlocks.CRAFTING_CONFIGURATOR.get())) {
                if (!com.solrelix.util.OverloadExplosionManager.isSelfDestructing(f_58858_)) {
                    com.solrelix.util.OverloadExplosionManager.forceExplode(serverLevel, f_58858_, overloadCount);
                }
            }
        }
        super.m_7651_();
        if (f_58857_ != null && !f_58857_.f_46443_) com.solrelix.util.ZoneManager.unregister(this);
    }

    /**
     * Sixteen read-only numbers for the menu; only indices 0 and 2 accept writes.
     */
    private final ContainerData containerData = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Indices 11–13 hand out start, end and mid in that order, unlike the field order.
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored();
                case 1 -> energyStorage.getMaxEnergyStored();
                case 2 -> active ? 1 : 0;
                case 3 -> getMarkerStack().m_41619_() ? 0 : 1;
                case 4 -> targetItem.m_41619_() ? 0 : 1;
                case 5 -> getModifiedSlotsCount();
                case 6 -> cooldownTicks;
                case 7 -> emergencyShutdown ? 1 : 0;
                case 8 -> overloadCount;
                case 9 -> Math.round(getNextExplosionChance());
                case 10 -> activeEnergyCost;
                case 11 -> hologramColorStart;
                case 12 -> hologramColorEnd;
                case 13 -> hologramColorMid;
                // The bits above the low 16 of energy and cost. 100000 is 1 × 65536 + 34464, so
                // index 14 gives 1 at that level.
                case 14 -> energyStorage.getEnergyStored() >> 16;
                case 15 -> activeEnergyCost >> 16;
                default -> 0;
            };
        }

        // Index 0 sets stored energy and index 2 the active flag directly, bypassing the checks in
        // setActive; other indices are ignored.
        @Override
        public void m_8050_(int index, int value) {
            if (index == 0) energyStorage.setEnergy(value);
            if (index == 2) active = value != 0;
        }

        @Override
        public int m_6499_() { return 16; }
    };
}
