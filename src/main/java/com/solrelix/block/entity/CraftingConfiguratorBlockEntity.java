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

    public static final int CAPACITY = 100000;
    public static final int MAX_TRANSFER = 500;
    public static final int BASE_COST_PER_SLOT = 300;

    private int cooldownTicks = 0;
    private int overloadCount = 0;
    private boolean emergencyShutdown = false;

    private boolean isStructureComplete = false;
    private net.minecraft.core.BlockPos linkedPortPos = null;

    public record StructurePart(int right, int up, int back, net.minecraft.world.level.block.Block expectedBlock) {}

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

    private final ModEnergyStorage energyStorage = new ModEnergyStorage(CAPACITY, MAX_TRANSFER, this::setChangedAndSync);
    private final LazyOptional<ModEnergyStorage> energyOptional = LazyOptional.of(() -> energyStorage);

    private final Map<Item, NonNullList<ItemStack>> savedMatrices = new HashMap<>();
    private final NonNullList<ItemStack> currentVanillaMatrix = NonNullList.withSize(9, ItemStack.EMPTY);

    private int activeEnergyCost = 0;

    private final ItemStackHandler inventory = new ItemStackHandler(16) {
        @Override
        protected void onContentsChanged(int slot) {
            if (slot == 0) {
                recalculateEnergyCost();
            }
            if (slot == 1) {
                ItemStack newTarget = getStackInSlot(1);
                if (!ItemStack.matches(targetItem, newTarget)) {
                    targetItem = newTarget.copy();
                    if (level != null && !level.isClientSide && !targetItem.isEmpty()) {
                        autoFetchVanillaRecipe();
                    }
                }
            }
            setChangedAndSync();
        }
    };

    private ItemStack targetItem = ItemStack.EMPTY;
    private boolean active = false;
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
        controllers.add(new software.bernie.geckolib.core.animation.AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        return new net.minecraft.world.phys.AABB(
                worldPosition.getX() - 64, worldPosition.getY() - 64, worldPosition.getZ() - 64,
                worldPosition.getX() + 64, worldPosition.getY() + 64, worldPosition.getZ() + 64
        );
    }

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
        BlockState state = level.getBlockState(pos);
        Property<?> property = state.getBlock().getStateDefinition().getProperty("hidden");
        if (property instanceof BooleanProperty boolProp) {
            BlockState newState = state.setValue(boolProp, hidden);
            level.setBlock(pos, newState, Block.UPDATE_ALL);
            level.sendBlockUpdated(pos, state, newState, Block.UPDATE_ALL);
        }
    }

    public void hideStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            setHiddenState(level, targetPos, true);
        }
    }

    public void showStructureBlocks(ServerLevel level, BlockPos corePos, Direction facing) {
        for (StructurePart part : PATTERN) {
            BlockPos targetPos = getRelativePos(corePos, facing, part);
            setHiddenState(level, targetPos, false);
        }
    }

    public CraftingConfiguratorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRAFTING_CONFIGURATOR.get(), pos, state);
    }

    private boolean currentTargetHasNoVanillaRecipe = false;

    @SuppressWarnings("unchecked")
    private void autoFetchVanillaRecipe() {
        if (level == null || targetItem.isEmpty()) return;

        for (int i = 7; i <= 15; i++) {
            inventory.setStackInSlot(i, ItemStack.EMPTY);
            currentVanillaMatrix.set(i - 7, ItemStack.EMPTY);
        }

        boolean found = false;
        List<net.minecraft.world.item.crafting.CraftingRecipe> recipes = level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING);

        for (net.minecraft.world.item.crafting.CraftingRecipe recipe : recipes) {
            if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;

            if (recipe.getResultItem(level.registryAccess()).is(targetItem.getItem())) {
                net.minecraft.core.NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.getIngredients();

                for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                    net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                    if (!ing.isEmpty()) {
                        ItemStack[] matchingStacks = ing.getItems();
                        if (matchingStacks.length > 0) {
                            inventory.setStackInSlot(7 + i, matchingStacks[0].copy());
                            currentVanillaMatrix.set(i, matchingStacks[0].copy());
                        }
                    }
                }
                found = true;
                break;
            }
        }

        this.currentTargetHasNoVanillaRecipe = !found;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        recalculateEnergyCost();
    }

    public net.minecraft.core.BlockPos getRelativePos(net.minecraft.core.BlockPos corePos, net.minecraft.core.Direction facing, StructurePart part) {
        int x = 0, z = 0;
        switch (facing) {
            case NORTH -> { x = part.right; z = part.back; }
            case SOUTH -> { x = -part.right; z = -part.back; }
            case WEST  -> { x = part.back;   z = -part.right; }
            case EAST  -> { x = -part.back;  z = part.right; }
        }
        return corePos.offset(x, part.up, z);
    }

    public boolean validateTopology(ServerLevel level, net.minecraft.core.BlockPos corePos) {
        net.minecraft.core.Direction facing = getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING);
        net.minecraft.core.BlockPos foundPortPos = null;

        for (StructurePart part : PATTERN) {
            net.minecraft.core.BlockPos targetPos = getRelativePos(corePos, facing, part);
            if (level.getBlockState(targetPos).getBlock() != part.expectedBlock()) {
                return false;
            }
            if (part.expectedBlock() == ModBlocks.SINGULARITY_PORT.get()) {
                foundPortPos = targetPos;
            }
        }

        for (int r = -3; r <= 3; r++) {
            for (int u = -2; u <= 3; u++) {
                for (int b = -3; b <= 3; b++) {
                    if (r == 0 && u == 0 && b == 0) continue;

                    boolean isStructurePart = false;
                    for (StructurePart part : PATTERN) {
                        if (part.right() == r && part.up() == u && part.back() == b) {
                            isStructurePart = true;
                            break;
                        }
                    }
                    if (isStructurePart) continue;

                    StructurePart checkSpace = new StructurePart(r, u, b, null);
                    net.minecraft.core.BlockPos airCheckPos = getRelativePos(corePos, facing, checkSpace);
                    net.minecraft.world.level.block.state.BlockState blockState = level.getBlockState(airCheckPos);

                    if (u >= 2) {
                        if (!blockState.isAir()) return false;
                    } else {
                        boolean isAllowedRedstone = blockState.is(net.minecraft.world.level.block.Blocks.REDSTONE_WIRE) ||
                                blockState.is(net.minecraft.world.level.block.Blocks.COMPARATOR) ||
                                blockState.is(net.minecraft.world.level.block.Blocks.REPEATER);

                        if (!blockState.isAir() && !isAllowedRedstone) {
                            return false;
                        }
                    }
                }
            }
        }

        if (foundPortPos != null) {
            net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(foundPortPos);
            if (be instanceof SingularityPortBlockEntity port) {
                port.setMasterPos(corePos);
                this.linkedPortPos = foundPortPos;
            }
        }

        return true;
    }

    public void unlinkPort(ServerLevel level) {
        if (this.linkedPortPos != null) {
            net.minecraft.world.level.block.entity.BlockEntity be = level.getBlockEntity(this.linkedPortPos);
            if (be instanceof SingularityPortBlockEntity port) {
                port.setMasterPos(null);
            }
            this.linkedPortPos = null;
        }
    }

    private boolean isUnloading = false;

    @Override
    public void onChunkUnloaded() {
        this.isUnloading = true;
        super.onChunkUnloaded();
    }

    public static void clientTick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, CraftingConfiguratorBlockEntity be) {
        com.solrelix.client.sound.MechanismSoundManager.tick(be);
    }

    @SuppressWarnings("unchecked")
    public static void serverTick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state, CraftingConfiguratorBlockEntity be) {
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) return;

        com.solrelix.util.OverloadExplosionManager.tickActiveRifts(serverLevel, pos);

        if (be.isStructureComplete) {
            if (level.getGameTime() % 15 == 0) {
                boolean valid = be.validateTopology(serverLevel, pos);
                if (!valid) {
                    net.minecraft.core.Direction facing = be.getBlockState().getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING);
                    be.showStructureBlocks(serverLevel, pos, facing);
                    be.isStructureComplete = false;

                    boolean wasActive = be.active;

                    be.energyStorage.setEnergy(0);
                    be.active = false;
                    be.emergencyShutdown = true;
                    be.cooldownTicks = 100;
                    be.unlinkPort(serverLevel);

                    net.minecraft.world.level.block.state.BlockState currentState = level.getBlockState(pos);
                    level.sendBlockUpdated(pos, currentState, currentState, net.minecraft.world.level.block.Block.UPDATE_ALL);

                    be.setChangedAndSync();

                    if (wasActive) {
                        be.overloadCount++;
                        com.solrelix.util.OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount);
                    }
                }
            }
        } else {
            if (level.getGameTime() % 12 == 0) {
                boolean valid = be.validateTopology(serverLevel, pos);
                if (valid) {
                    be.isStructureComplete = true;
                    net.minecraft.core.Direction facing = be.getBlockState().getValue(net.minecraft.world.level.block.state.properties.BlockStateProperties.HORIZONTAL_FACING);
                    be.hideStructureBlocks(serverLevel, pos, facing);
                    be.setChangedAndSync();
                }
            }
        }

        if (!be.isStructureComplete) return;

        if (be.cooldownTicks > 0) {
            be.cooldownTicks--;
            be.setChangedAndSync();
        }

        if (be.hasModule(com.solrelix.init.ModItems.MODULE_HOLO_PROJECTOR.get()) && level.getGameTime() % 5 == 0) {
            com.solrelix.util.HologramRenderer.drawZoneOutline(serverLevel, be.getQuantumZoneBox(), be.hologramColorStart, be.hologramColorMid, be.hologramColorEnd);
        }

        ItemStack marker = be.getMarkerStack();
        if (!be.active && !marker.isEmpty() && be.emergencyShutdown && be.cooldownTicks == 0) {
            net.minecraft.core.BlockPos pointA = com.solrelix.item.QuantumMarkerItem.getPointA(marker);
            net.minecraft.core.BlockPos pointB = com.solrelix.item.QuantumMarkerItem.getPointB(marker);

            if (pointA != null && pointB != null) {
                int threshold = (int) (be.energyStorage.getMaxEnergyStored() * 0.40);
                if (be.energyStorage.getEnergyStored() >= threshold && be.hasModule(com.solrelix.init.ModItems.MODULE_OPERATOR_ROUTER.get())) {
                    be.active = true;
                    be.emergencyShutdown = false;
                    be.setChangedAndSync();
                }
            }
        }

        if (be.active && !marker.isEmpty()) {
            com.solrelix.util.OverloadExplosionManager.tickInstability(serverLevel, pos, be.getQuantumZoneBox(), be.overloadCount, be.activeEnergyCost);
            int passiveCostPerTick = be.getEnergyCost();
            int execCostPerTick = be.getEnergyCost();
            if (passiveCostPerTick > 0) {
                if (!be.energyStorage.consume(passiveCostPerTick, false)) {
                    be.overloadCount++;
                    boolean exploded = com.solrelix.util.OverloadExplosionManager.rollAndMaybeExplode(serverLevel, pos, be.overloadCount);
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

    public void recalculateEnergyCost() {
        if (level == null) return;

        int slotsBaseCost = 0;
        List<net.minecraft.world.item.crafting.CraftingRecipe> allRecipes = level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING);

        for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
            Item target = entry.getKey();
            NonNullList<ItemStack> customMatrix = entry.getValue();

            NonNullList<ItemStack> vanillaMatrix = NonNullList.withSize(9, ItemStack.EMPTY);
            boolean recipeFound = false;

            for (net.minecraft.world.item.crafting.CraftingRecipe recipe : allRecipes) {
                if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;

                if (recipe.getResultItem(level.registryAccess()).is(target)) {
                    net.minecraft.core.NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.getIngredients();
                    for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                        net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                        if (!ing.isEmpty()) {
                            ItemStack[] matchingStacks = ing.getItems();
                            if (matchingStacks.length > 0) {
                                vanillaMatrix.set(i, matchingStacks[0].copy());
                            }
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
                boolean emptyMatch = v.isEmpty() && c.isEmpty();
                if (!emptyMatch && !ItemStack.isSameItem(v, c)) diff++;
            }

            slotsBaseCost += recipeFound ? (diff * 300) : (diff * 300 * 5);
        }

        double volume = getZoneVolume();
        double volumeFactor = Math.pow(volume, 0.2);
        int zoneCost = (int) (300 * (Math.max(1.0, volumeFactor) - 1.0));

        activeEnergyCost = slotsBaseCost + zoneCost;
    }

    public int getEnergyCostFor(Item item) {
        NonNullList<ItemStack> customMatrix = savedMatrices.get(item);
        if (customMatrix == null || level == null) return 0;

        NonNullList<ItemStack> vanillaMatrix = NonNullList.withSize(9, ItemStack.EMPTY);
        boolean recipeFound = false;

        List<net.minecraft.world.item.crafting.CraftingRecipe> allRecipes = level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING);
        for (net.minecraft.world.item.crafting.CraftingRecipe recipe : allRecipes) {
            if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;
            if (recipe.getResultItem(level.registryAccess()).is(item)) {
                net.minecraft.core.NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.getIngredients();
                for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                    net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                    if (!ing.isEmpty()) {
                        ItemStack[] matchingStacks = ing.getItems();
                        if (matchingStacks.length > 0) vanillaMatrix.set(i, matchingStacks[0]);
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
            boolean emptyMatch = v.isEmpty() && c.isEmpty();
            if (!emptyMatch && !ItemStack.isSameItem(v, c)) diff++;
        }

        return recipeFound ? (diff * 300) : (diff * 300 * 5);
    }

    public double getZoneVolume() {
        ItemStack marker = getMarkerStack();
        if (marker.isEmpty()) return 1.0;
        net.minecraft.core.BlockPos posA = com.solrelix.item.QuantumMarkerItem.getPointA(marker);
        net.minecraft.core.BlockPos posB = com.solrelix.item.QuantumMarkerItem.getPointB(marker);
        if (posA == null || posB == null) return 1.0;
        int width = Math.abs(posA.getX() - posB.getX()) + 1;
        int height = Math.abs(posA.getY() - posB.getY()) + 1;
        int depth = Math.abs(posA.getZ() - posB.getZ()) + 1;
        return (double) width * height * depth;
    }

    private final java.util.Set<Item> matricesWithoutVanillaRecipe = new java.util.HashSet<>();

    public java.util.Set<Item> getUnbackedTargets() {
        return matricesWithoutVanillaRecipe;
    }

    public void saveCurrentMatrix() {
        if (this.targetItem.isEmpty()) return;
        int diff = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack current = inventory.getStackInSlot(7 + i);
            ItemStack vanilla = currentVanillaMatrix.get(i);
            boolean emptyMatch = current.isEmpty() && vanilla.isEmpty();
            if (!emptyMatch && !ItemStack.isSameItem(current, vanilla)) diff++;
        }
        if (diff == 0) {
            this.targetItem = ItemStack.EMPTY;
            this.currentTargetHasNoVanillaRecipe = false;
            inventory.setStackInSlot(1, ItemStack.EMPTY);
            for (int i = 7; i <= 15; i++) {
                inventory.setStackInSlot(i, ItemStack.EMPTY);
                currentVanillaMatrix.set(i - 7, ItemStack.EMPTY);
            }
            setChangedAndSync();
            return;
        }
        Item savedTarget = targetItem.getItem();
        boolean noVanillaRecipe = currentTargetHasNoVanillaRecipe;
        NonNullList<ItemStack> matrix = NonNullList.withSize(9, ItemStack.EMPTY);
        for (int i = 0; i < 9; i++) {
            matrix.set(i, inventory.getStackInSlot(7 + i).copy());
        }
        savedMatrices.put(savedTarget, matrix);
        inventory.setStackInSlot(1, ItemStack.EMPTY);
        for (int i = 7; i <= 15; i++) {
            inventory.setStackInSlot(i, ItemStack.EMPTY);
            currentVanillaMatrix.set(i - 7, ItemStack.EMPTY);
        }
        this.targetItem = ItemStack.EMPTY;
        this.currentTargetHasNoVanillaRecipe = false;
        if (noVanillaRecipe) {
            matricesWithoutVanillaRecipe.add(savedTarget);
        } else {
            matricesWithoutVanillaRecipe.remove(savedTarget);
        }
        recalculateEnergyCost();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        setChangedAndSync();
    }

    public ItemStack matchMatrix(net.minecraft.world.Container craftSlots) {
        if (!isActive() || savedMatrices.isEmpty()) return ItemStack.EMPTY;
        if (craftSlots.getContainerSize() < 9) return ItemStack.EMPTY;

        for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
            NonNullList<ItemStack> matrix = entry.getValue();
            boolean isMatch = true;

            for (int i = 0; i < 9; i++) {
                ItemStack gridItem = craftSlots.getItem(i);
                ItemStack matrixItem = matrix.get(i);

                boolean gridEmpty = gridItem.isEmpty();
                boolean matrixEmpty = matrixItem.isEmpty();

                if (gridEmpty != matrixEmpty) {
                    isMatch = false;
                    break;
                }

                if (!gridEmpty && gridItem.getItem() != matrixItem.getItem()) {
                    isMatch = false;
                    break;
                }
            }

            if (isMatch) {
                return new ItemStack(entry.getKey());
            }
        }
        return ItemStack.EMPTY;
    }

    public Map<Item, NonNullList<ItemStack>> getSavedMatrices() {
        return savedMatrices;
    }

    public void removeMatrix(Item item) {
        savedMatrices.remove(item);
        matricesWithoutVanillaRecipe.remove(item);
        recalculateEnergyCost();
        setChangedAndSync();
    }

    public boolean isRecipeModified() {
        if (targetItem.isEmpty()) return false;
        for (int i = 0; i < 9; i++) {
            ItemStack current = inventory.getStackInSlot(7 + i);
            ItemStack vanilla = currentVanillaMatrix.get(i);
            boolean emptyMatch = current.isEmpty() && vanilla.isEmpty();
            if (!emptyMatch && !ItemStack.isSameItem(current, vanilla)) return true;
        }
        return false;
    }

    public void resetRecipe() {
        autoFetchVanillaRecipe();
        setChangedAndSync();
    }

    public int getModifiedSlotsCount() {
        if (targetItem.isEmpty()) {
            if (level == null) return 0;
            int totalSavedDiff = 0;
            List<net.minecraft.world.item.crafting.CraftingRecipe> allRecipes = level.getRecipeManager().getAllRecipesFor(RecipeType.CRAFTING);

            for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
                Item target = entry.getKey();
                NonNullList<ItemStack> customMatrix = entry.getValue();

                NonNullList<ItemStack> vanillaMatrix = NonNullList.withSize(9, ItemStack.EMPTY);
                boolean recipeFound = false;

                for (net.minecraft.world.item.crafting.CraftingRecipe recipe : allRecipes) {
                    if (recipe instanceof com.solrelix.recipe.DynamicConfiguratorRecipe) continue;
                    if (recipe.getResultItem(level.registryAccess()).is(target)) {
                        net.minecraft.core.NonNullList<net.minecraft.world.item.crafting.Ingredient> ingredients = recipe.getIngredients();
                        for (int i = 0; i < Math.min(ingredients.size(), 9); i++) {
                            net.minecraft.world.item.crafting.Ingredient ing = ingredients.get(i);
                            if (!ing.isEmpty()) {
                                ItemStack[] matchingStacks = ing.getItems();
                                if (matchingStacks.length > 0) vanillaMatrix.set(i, matchingStacks[0].copy());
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
                    boolean emptyMatch = v.isEmpty() && c.isEmpty();
                    if (!emptyMatch && !ItemStack.isSameItem(v, c)) diff++;
                }
                totalSavedDiff += recipeFound ? diff : (diff * 5);
            }
            return totalSavedDiff;
        }

        int diff = 0;
        for (int i = 0; i < 9; i++) {
            ItemStack current = inventory.getStackInSlot(7 + i);
            ItemStack vanilla = currentVanillaMatrix.get(i);
            boolean emptyMatch = current.isEmpty() && vanilla.isEmpty();
            if (!emptyMatch && !ItemStack.isSameItem(current, vanilla)) diff++;
        }
        return currentTargetHasNoVanillaRecipe ? (diff * 5) : diff;
    }

    public int getEnergyCost() { return activeEnergyCost; }

    public ItemStackHandler getInventory() { return inventory; }

    public ItemStack getMarkerStack() { return inventory.getStackInSlot(0); }
    @Override public boolean isActive() { return active; }

    public void setActive(boolean active) {
        if (active) {
            if (com.solrelix.util.ZoneManager.doesZoneOverlap(this)) {
                this.active = false;
                this.emergencyShutdown = true;
                this.cooldownTicks = 120;
                setChangedAndSync();
                return;
            }
            if (this.level instanceof ServerLevel serverLevel) {
                serverLevel.playSound(null, worldPosition, com.solrelix.init.ModSounds.START_BEAMS.get(), net.minecraft.sounds.SoundSource.BLOCKS, 1.0F, 1.0F);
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

    public boolean hasModule(net.minecraft.world.item.Item moduleItem) {
        for (int i = 2; i <= 6; i++) {
            if (this.inventory.getStackInSlot(i).is(moduleItem)) {
                return true;
            }
        }
        return false;
    }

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

    @Nullable
    public AABB getQuantumZoneBox() {
        ItemStack marker = getMarkerStack();
        if (marker.isEmpty()) return null;
        BlockPos posA = QuantumMarkerItem.getPointA(marker);
        BlockPos posB = QuantumMarkerItem.getPointB(marker);
        if (posA == null || posB == null) return null;
        double minX = Math.min(posA.getX(), posB.getX());
        double minY = Math.min(posA.getY(), posB.getY());
        double minZ = Math.min(posA.getZ(), posB.getZ());
        double maxX = Math.max(posA.getX(), posB.getX()) + 1;
        double maxY = Math.max(posA.getY(), posB.getY()) + 1;
        double maxZ = Math.max(posA.getZ(), posB.getZ()) + 1;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public int getOverloadCount() { return overloadCount; }

    @Override
    public void setOverloadCount(int count) { this.overloadCount = count; }

    public float getNextExplosionChance() {
        return com.solrelix.util.OverloadExplosionManager.computeExplosionChance(overloadCount);
    }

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
        inventoryOptional.invalidate();
        energyOptional.invalidate();
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.put("Energy", energyStorage.serializeNBT());
        tag.putBoolean("Active", active);
        tag.putBoolean("EmergencyShutdown", emergencyShutdown);
        tag.put("Inventory", inventory.serializeNBT());
        tag.putBoolean("IsStructureComplete", isStructureComplete);
        tag.putInt("CooldownTicks", cooldownTicks);
        tag.putInt("OverloadCount", overloadCount);
        tag.putInt("HoloStart", this.hologramColorStart);
        tag.putInt("HoloMid", this.hologramColorMid);
        tag.putInt("HoloEnd", this.hologramColorEnd);

        ListTag matricesTag = new ListTag();
        for (Map.Entry<Item, NonNullList<ItemStack>> entry : savedMatrices.entrySet()) {
            CompoundTag matrixTag = new CompoundTag();
            ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(entry.getKey());
            if (itemId != null) {
                matrixTag.putString("TargetItem", itemId.toString());
                ListTag itemsTag = new ListTag();
                for (ItemStack stack : entry.getValue()) {
                    itemsTag.add(stack.save(new CompoundTag()));
                }
                matrixTag.put("Ingredients", itemsTag);
                matricesTag.add(matrixTag);
            }
        }
        tag.putInt("ActiveEnergyCost", this.activeEnergyCost);
        ListTag unbackedList = new ListTag();
        for (Item item : matricesWithoutVanillaRecipe) {
            CompoundTag itemTag = new CompoundTag();
            itemTag.putString("id", ForgeRegistries.ITEMS.getKey(item).toString());
            unbackedList.add(itemTag);
        }
        tag.put("UnbackedRecipes", unbackedList);

        ListTag vanillaTag = new ListTag();
        for (ItemStack st : currentVanillaMatrix) vanillaTag.add(st.save(new CompoundTag()));
        tag.put("CurrentVanillaMatrix", vanillaTag);
        tag.putBoolean("CurrentTargetHasNoVanillaRecipe", currentTargetHasNoVanillaRecipe);
        tag.put("Matrices", matricesTag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);

        energyStorage.deserializeNBT(tag.get("Energy"));
        active = tag.getBoolean("Active");
        emergencyShutdown = tag.getBoolean("EmergencyShutdown");
        if (tag.contains("Inventory")) inventory.deserializeNBT(tag.getCompound("Inventory"));
        isStructureComplete = tag.getBoolean("IsStructureComplete");
        cooldownTicks = tag.getInt("CooldownTicks");
        targetItem = inventory.getStackInSlot(1);

        this.activeEnergyCost = tag.getInt("ActiveEnergyCost");

        this.overloadCount = tag.getInt("OverloadCount");

        this.hologramColorStart = tag.contains("HoloStart") ? tag.getInt("HoloStart") : 0x00FFFF;
        this.hologramColorMid   = tag.contains("HoloMid") ? tag.getInt("HoloMid") : 0xFFFF00;
        this.hologramColorEnd   = tag.contains("HoloEnd") ? tag.getInt("HoloEnd") : 0xFF00FF;

        if (tag.contains("CurrentVanillaMatrix")) {
            ListTag vanillaTag = tag.getList("CurrentVanillaMatrix", 10);
            for (int i = 0; i < 9; i++) {
                currentVanillaMatrix.set(i, ItemStack.of(vanillaTag.getCompound(i)));
            }
        }

        matricesWithoutVanillaRecipe.clear();
        if (tag.contains("UnbackedRecipes")) {
            ListTag unbackedList = tag.getList("UnbackedRecipes", 10);
            for (int i = 0; i < unbackedList.size(); i++) {
                CompoundTag itemTag = unbackedList.getCompound(i);
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemTag.getString("id")));
                if (item != null && item != net.minecraft.world.item.Items.AIR) matricesWithoutVanillaRecipe.add(item);
            }
        }

        savedMatrices.clear();
        if (tag.contains("Matrices")) {
            ListTag matricesTag = tag.getList("Matrices", 10);
            for (int i = 0; i < matricesTag.size(); i++) {
                CompoundTag matrixTag = matricesTag.getCompound(i);
                Item target = ForgeRegistries.ITEMS.getValue(new ResourceLocation(matrixTag.getString("TargetItem")));
                if (target != null && target != net.minecraft.world.item.Items.AIR) {
                    ListTag itemsTag = matrixTag.getList("Ingredients", 10);
                    NonNullList<ItemStack> matrix = NonNullList.withSize(9, ItemStack.EMPTY);
                    for (int j = 0; j < itemsTag.size() && j < 9; j++) {
                        matrix.set(j, ItemStack.of(itemsTag.getCompound(j)));
                    }
                    savedMatrices.put(target, matrix);
                }
            }
        }

        currentTargetHasNoVanillaRecipe = tag.getBoolean("CurrentTargetHasNoVanillaRecipe");
    }

    @Override
    public CompoundTag getUpdateTag() {
        CompoundTag tag = super.getUpdateTag();
        saveAdditional(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.solrelix.crafting_configurator");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, @NotNull Inventory inventory, @NotNull Player player) {
        return new CraftingConfiguratorMenu(containerId, inventory, this, containerData);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null) com.solrelix.util.ZoneManager.register(this);
    }

    @Override
    public void setRemoved() {
        if (!isUnloading && active && level != null && !level.isClientSide && level instanceof ServerLevel serverLevel) {
            if (!level.getBlockState(worldPosition).is(ModBlocks.CRAFTING_CONFIGURATOR.get())) {
                if (!com.solrelix.util.OverloadExplosionManager.isSelfDestructing(worldPosition)) {
                    com.solrelix.util.OverloadExplosionManager.forceExplode(serverLevel, worldPosition, overloadCount);
                }
            }
        }
        super.setRemoved();
        if (level != null && !level.isClientSide) com.solrelix.util.ZoneManager.unregister(this);
    }

    private final ContainerData containerData = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> energyStorage.getEnergyStored();
                case 1 -> energyStorage.getMaxEnergyStored();
                case 2 -> active ? 1 : 0;
                case 3 -> getMarkerStack().isEmpty() ? 0 : 1;
                case 4 -> targetItem.isEmpty() ? 0 : 1;
                case 5 -> getModifiedSlotsCount();
                case 6 -> cooldownTicks;
                case 7 -> emergencyShutdown ? 1 : 0;
                case 8 -> overloadCount;
                case 9 -> Math.round(getNextExplosionChance());
                case 10 -> activeEnergyCost;
                case 11 -> hologramColorStart;
                case 12 -> hologramColorEnd;
                case 13 -> hologramColorMid;
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            if (index == 0) energyStorage.setEnergy(value);
            if (index == 2) active = value != 0;
        }

        @Override
        public int getCount() { return 14; }
    };
}
