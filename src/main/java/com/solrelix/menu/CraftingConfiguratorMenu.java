/*
 * Builds the menu for the crafting configurator: a real marker slot, a phantom target slot, five
 * module slots and a phantom 3x3 recipe matrix, followed by the player's inventory and hotbar. The
 * public activeTab decides which machine slots are active and where shift-clicks send items.
 * Button ids from the screen switch tabs or call the block entity to toggle it, reset the matrix
 * or save it. Phantom slots never hold real items: clicks and shift-clicks put a one-item copy
 * there and leave the source alone. Status values are read from the shared ContainerData by fixed
 * index, with energy and cost each split over two entries.
 */
package com.solrelix.menu;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModMenuTypes;
import com.solrelix.item.QuantumMarkerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

public class CraftingConfiguratorMenu extends AbstractContainerMenu {
    public final CraftingConfiguratorBlockEntity blockEntity;
    /**
     * Indexes read below: 0 and 14 energy, 2 active, 3 marker, 4 target, 5 modified slots, 6
     * cooldown, 7 overloaded, 8 overload count, 9 explosion chance, 10 and 15 energy cost; the
     * client constructor makes 16 entries to match.
     */
    private final ContainerData containerData;

    // Slots: 0 Marker, 1 phantom Target, 2-6 Modules, 7-15 phantom 3x3 Matrix
    // Player Inventory: 16-42, Hotbar: 43-51
    public int activeTab = 0; // 0=Main, 1=Modules, 2=Matrices, 3=State

    /**
     * Menu slot boundaries matching the layout comment above; where a range is passed on, its end
     * is exclusive, so 16 to 52 covers the 36 player slots.
     */
    private static final int MATRIX_FIRST_SLOT = 7;
    private static final int PLAYER_INVENTORY_START = 16;
    private static final int HOTBAR_START = 43;
    /**
     * 16 machine slots plus 27 inventory and 9 hotbar slots.
     */
    private static final int SLOT_COUNT = 52;

    /**
     * Slots are added in the order of the layout comment, so each menu index equals its place in
     * that list, and machine slots 0–15 map one-to-one onto block inventory slots 0–15.
     */
    public CraftingConfiguratorMenu(int containerId, Inventory playerInventory, CraftingConfiguratorBlockEntity blockEntity, ContainerData containerData) {
        super(ModMenuTypes.CRAFTING_CONFIGURATOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.containerData = containerData;
        this.m_38884_(containerData);

        // Tab 0 (Main): Marker (0), phantom Target (1)
        this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 0, 36, 25) {
            @Override
            public boolean m_6659_() { return activeTab == 0; }
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Only a Quantum Marker fits, and only while the Main tab is open, so nothing can
                // be placed here from another tab.
                return activeTab == 0 && stack.m_41720_() instanceof QuantumMarkerItem;
            }
        });
        // The target is a phantom slot: clicks on it are handled by the click override below, not
        // by this slot's normal pickup.
        this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 1, 36, 55) {
            @Override
            public boolean m_6659_() { return activeTab == 0; }
            @Override
            public boolean m_8010_(Player playerIn) { return false; } // Target slot is locked
        });

        // Tab 1 (Modules): slots 2-6
        for (int i = 0; i < 5; i++) {
            // Block inventory slots 2–6 sit in one row 18 pixels apart, x from 58 to 130.
            this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 2 + i, 58 + (i * 18), 40) {
                @Override
                public boolean m_6659_() { return activeTab == 1; }
            });
        }

        // Tab 0: the recipe matrix of the target (slots 7-15), shown once a target is set
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Row-major order: row 1, column 2 gives block slot 7 + 2 + 3 = 12, drawn at x
                // 156, y 43.
                this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), MATRIX_FIRST_SLOT + col + row * 3, 120 + col * 18, 25 + row * 18) {
                    @Override
                    public boolean m_6659_() { return activeTab == 0 && hasTargetItem(); }
                    @Override
                    public boolean m_8010_(Player playerIn) { return false; } // Matrix slots are phantom
                });
            }
        }

        // Player Inventory
        int startY = 174;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player index col + row * 9 + 9 skips the hotbar indexes 0–8, which are added
                // afterwards and so become menu slots 43–51.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 69 + col * 18, startY + row * 18));
            }
        }

        // Player Hotbar
        startY = 232;
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, 69 + col * 18, startY));
        }
    }

    public CraftingConfiguratorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        // Client-side construction: the block entity comes from the position in the buffer, paired
        // with a blank 16-entry data array.
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData), new SimpleContainerData(16));
    }

    /**
     * Resolves the block entity at the buffer's position in the player's own level; anything else
     * there throws rather than giving a menu without a block entity.
     */
    private static CraftingConfiguratorBlockEntity getBlockEntity(Inventory playerInventory, FriendlyByteBuf extraData) {
        BlockPos pos = extraData.m_130135_();
        BlockEntity be = playerInventory.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof CraftingConfiguratorBlockEntity controller) {
            return controller;
        }
        throw new IllegalStateException("Expected CraftingConfiguratorBlockEntity at " + pos + " but found " + be);
    }

    /**
     * Button ids: 0 toggles activity, 1 resets the matrix, 2 saves it, 10–13 pick tab 0–3 (id 12
     * opens tab 2, Matrices); any other id, or a missing block entity, returns false.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        if (this.blockEntity == null) return false;
        if (id == 0) {
            // Toggle Activation
            this.blockEntity.setActive(!this.blockEntity.isActive());
            return true;
        }
        if (id == 1) {
            // Reset the matrix to the target's vanilla recipe
            this.blockEntity.resetRecipe();
            return true;
        }
        if (id == 2) {
            // Apply: save the edited matrix for the target
            this.blockEntity.saveCurrentMatrix();
            return true;
        }
        if (id >= 10 && id <= 13) {
            // Switch Tab
            this.activeTab = id - 10;
            return true;
        }
        return false;
    }

    /**
     * Target (1) and matrix slots 7–15 are phantom; the upper bound is exclusive because 16 is the
     * first player slot.
     */
    private static boolean isPhantomSlot(int slotId) {
        return slotId == 1 || (slotId >= MATRIX_FIRST_SLOT && slotId < PLAYER_INVENTORY_START);
    }

    /**
     * Every click type and button on a phantom slot is reduced to set-or-clear, and the cursor
     * keeps its stack.
     */
    @Override
    public void m_150399_(int slotId, int dragType, ClickType clickTypeIn, Player player) {
        // Phantom slots (Target and Matrix) take a copy of the cursor item, or clear with an empty cursor
        if (slotId >= 0 && isPhantomSlot(slotId)) {
            Slot slot = this.f_38839_.get(slotId);
            // An inactive phantom slot ignores the click but still returns, so it never reaches
            // the normal handling either.
            if (slot != null && slot.m_6659_()) {
                ItemStack cursorStack = this.m_142621_();
                ItemStack phantomCopy = ItemStack.f_41583_;
                if (!cursorStack.m_41619_()) {
                    phantomCopy = cursorStack.m_41777_();
                    // Count forced to 1: a cursor holding 64 diamonds puts one diamond into the
                    // slot.
                    phantomCopy.m_41764_(1);
                }
                slot.m_5852_(phantomCopy);
                slot.m_6654_();
            }
            return;
        }
        super.m_150399_(slotId, dragType, clickTypeIn, player);
    }

    /**
     * Low 16 bits at index 0, high bits at 14: with 34464 at 0 and 1 at 14 the result is 65536 +
     * 34464 = 100000; the mask keeps a negative low half from filling the high bits.
     */
    public int getEnergyStored() { return (containerData.m_6413_(0) & 0xFFFF) | (containerData.m_6413_(14) << 16); }
    /**
     * Max energy and the three hologram colours are read from the block entity itself, not from
     * the synced data.
     */
    public int getMaxEnergyStored() { return blockEntity.getEnergyStorage().getMaxEnergyStored(); }
    public boolean isActive() { return containerData.m_6413_(2) == 1; }
    public boolean hasMarker() { return containerData.m_6413_(3) == 1; }
    public boolean hasTargetItem() { return containerData.m_6413_(4) == 1; }
    public int getModifiedSlotsCount() { return containerData.m_6413_(5); }
    public int getCooldownTicks() { return containerData.m_6413_(6); }
    public boolean isOverloaded() { return containerData.m_6413_(7) == 1; }
    public int getOverloadCount() { return containerData.m_6413_(8); }
    public int getExplosionChance() { return containerData.m_6413_(9); }
    /**
     * Same split as energy, using entries 10 (low) and 15 (high).
     */
    public int getEnergyCost() { return (containerData.m_6413_(10) & 0xFFFF) | (containerData.m_6413_(15) << 16); }
    public int getHologramColorStart() { return blockEntity.getHologramColorStart(); }
    public int getHologramColorEnd() { return blockEntity.getHologramColorEnd(); }
    public int getHologramColorMid() { return blockEntity.getHologramColorMid(); }

    /** The matrix differs from the target's vanilla recipe (with a target set, any modified slot). */
    public boolean isRecipeModified() {
        return hasTargetItem() && getModifiedSlotsCount() > 0;
    }

    /**
     * Valid only while the configurator block is still at the block entity's position in its
     * level; the player check goes through the container helper.
     */
    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(
                ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()),
                player, ModBlocks.CRAFTING_CONFIGURATOR.get());
    }

    /**
     * Returns a copy of the source stack before the move, or empty when nothing moved or a phantom
     * slot was the source.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Phantom slots hold only copies, so shift-clicking one moves nothing.
        if (isPhantomSlot(index)) return ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();

            if (index < PLAYER_INVENTORY_START) {
                // Moving from machine to player inventory
                if (!this.m_38903_(stack, PLAYER_INVENTORY_START, SLOT_COUNT, true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // Moving from player inventory to machine
                if (stack.m_41720_() instanceof QuantumMarkerItem) {
                    // A marker goes to slot 0 only on the Main tab; otherwise, or when slot 0 is
                    // full, it moves between main inventory (16–42) and hotbar (43–51).
                    if (activeTab != 0 || !this.m_38903_(stack, 0, 1, false)) {
                        if (index < HOTBAR_START) {
                            if (!this.m_38903_(stack, HOTBAR_START, SLOT_COUNT, false)) return ItemStack.f_41583_;
                        } else if (!this.m_38903_(stack, PLAYER_INVENTORY_START, HOTBAR_START, false)) return ItemStack.f_41583_;
                    }
                } else {
                    // Tab 0: phantom Target slot, the source stack is left untouched
                    if (activeTab == 0 && this.m_38853_(1).m_7993_().m_41619_()) {
                        ItemStack phantomCopy = stack.m_41777_();
                        phantomCopy.m_41764_(1);
                        this.m_38853_(1).m_5852_(phantomCopy);
                        // Returning empty ends the shift-click with the source slot unchanged.
                        return ItemStack.f_41583_;
                    }
                    // Tab 1: modules, else main inventory to hotbar and back
                    if (activeTab != 1 || !this.m_38903_(stack, 2, 7, false)) {
                        if (index < HOTBAR_START) {
                            if (!this.m_38903_(stack, HOTBAR_START, SLOT_COUNT, false)) return ItemStack.f_41583_;
                        } else if (!this.m_38903_(stack, PLAYER_INVENTORY_START, HOTBAR_START, false)) return ItemStack.f_41583_;
                    }
                }
            }

            // An emptied source slot is set to the empty stack; otherwise it is marked changed so
            // its reduced count is kept.
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            return copy;
        }
        return ItemStack.f_41583_;
    }
}
