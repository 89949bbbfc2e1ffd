/*
 * Builds the container screen model for a property corrector block. It lays out machine slots
 * across two tabs, then the player's main inventory and hotbar, and exposes the block's synced
 * numbers through getters. It also routes button, slot-click and shift-click input. The activeTab
 * field is the shared state: every machine slot's visibility and insert checks read it, button ids
 * 10 to 13 set it, and shift-click routing branches on it. Menu index 1 works as a phantom target,
 * filled with single-item copies instead of moved stacks. Energy and active cost arrive split into
 * 16-bit halves in separate data entries and are rebuilt here.
 */
package com.solrelix.menu;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModMenuTypes;
import com.solrelix.item.QuantumMarkerItem;

import java.util.Map;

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

public class PropertyCorrectorMenu extends AbstractContainerMenu {
    /**
     * Used directly by the button handler, the cost lookup, the range check and the max-energy and
     * hologram colour getters, so those read this side's block entity instance rather than the
     * synced data.
     */
    public final PropertyCorrectorBlockEntity blockEntity;
    /**
     * Integer array read at fixed indices by the getters below; the buffer constructor sizes it at
     * 18 entries, indices 0 to 17.
     */
    private final ContainerData containerData;
    
    /**
     * Set by button ids 10 to 13 and read by each machine slot's overrides and by shift-click
     * routing; it lives in this menu instance, not in the block entity.
     */
    public int activeTab = 0; // 0=Quantum, 1=Stabilizers

    /**
     * Slot objects are created in a fixed order that shift-click depends on: menu indices 0 and 1
     * are the Quantum slots, 2 to 6 the stabilizers, 7 to 33 the main inventory and 34 to 42 the
     * hotbar.
     */
    public PropertyCorrectorMenu(int containerId, Inventory playerInventory, PropertyCorrectorBlockEntity blockEntity, ContainerData containerData) {
        super(ModMenuTypes.PROPERTY_CORRECTOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.containerData = containerData;
        this.m_38884_(containerData);

        // Slots relative to Left Panel:
        // Tab 0 (Quantum): Marker (0), phantom Target (1)
        this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 0, 36, 25) {
            @Override
            public boolean m_6659_() { return activeTab == 0; }
            @Override
            public boolean m_5857_(ItemStack stack) {
                // The marker slot takes only QuantumMarkerItem stacks, and nothing at all while
                // another tab is selected.
                return activeTab == 0 && stack.m_41720_() instanceof QuantumMarkerItem;
            }
        });
        // The target slot accepts any item on tab 0; the click handler and shift-click place
        // single-item copies in it rather than moving stacks.
        this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 1, 36, 55) {
            @Override
            public boolean m_6659_() { return activeTab == 0; }
            @Override
            public boolean m_5857_(ItemStack stack) {
                return activeTab == 0;
            }
            @Override
            public boolean m_8010_(Player playerIn) { return false; } // Target slot is locked
        });


        // Tab 1 (Stabilizers): 5 Field Stabilizers (slots 2-6)
        for (int i = 0; i < 5; i++) {
            // Inventory indices 2 to 6 follow the two Quantum slots; x steps by 18, so i = 4 gives
            // index 6 at x 130.
            int index = i + 2;
            this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), index, 58 + (i * 18), 40) {
                // Stabilizer slots have no item filter, only the tab check.
                @Override
                public boolean m_6659_() { return activeTab == 1; }
            });
        }



        // Player Inventory
        int startY = 207;
        // Inventory index col + row * 9 + 9 skips hotbar indices 0 to 8: row 0 col 0 maps to 9 and
        // row 2 col 8 to 35.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 79 + col * 18, startY + row * 18));
            }
        }

        // Player Hotbar
        startY = 265;
        // Hotbar indices 0 to 8 become menu indices 34 to 42, the last range shift-click uses.
        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(playerInventory, col, 79 + col * 18, startY));
        }
    }

    /**
     * The block entity is found from a position read off the buffer, and a new 18-entry data array
     * is supplied for the synced values.
     */
    public PropertyCorrectorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, extraData), new SimpleContainerData(18));
    }

    /**
     * Reads a BlockPos from the buffer and looks it up in the player's level. Anything other than
     * a property corrector there, including no block entity at all, throws with the position and
     * what was found.
     */
    private static PropertyCorrectorBlockEntity getBlockEntity(Inventory playerInventory, FriendlyByteBuf extraData) {
        BlockPos pos = extraData.m_130135_();
        BlockEntity be = playerInventory.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof PropertyCorrectorBlockEntity controller) {
            return controller;
        }
        throw new IllegalStateException("Expected PropertyCorrectorBlockEntity at " + pos + " but found " + be);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // With no block entity attached, every id returns false and no button has an effect.
        if (this.blockEntity == null) return false; // Edge case guard
        if (id == 0) {
            // Toggle Activation
            this.blockEntity.setActive(!this.blockEntity.isActive());
            return true;
        }
        if (id == 1) {
            // Discard Target (empty slot 1)
            this.blockEntity.getInventory().setStackInSlot(1, ItemStack.f_41583_);
            return true;
        }
        // Ids 10 to 13 map to tab id - 10, so id 11 selects the stabilizer tab; any other id
        // returns false.
        if (id >= 10 && id <= 13) {
            // Switch Tab
            this.activeTab = id - 10;
            return true;
        }
        return false;
    }


    /**
     * Intercepts clicks on menu index 1 while tab 0 is shown. An empty cursor clears the target;
     * otherwise the slot gets a one-item copy of the cursor stack. The early return skips the
     * inherited click handling for this case. Clicks on other slots, or on slot 1 outside tab 0,
     * go to the superclass.
     */
    @Override
    public void m_150399_(int slotId, int dragType, ClickType clickTypeIn, Player player) {
        // Handle Phantom Item Target slot (index 1)
        if (slotId == 1 && this.activeTab == 0) {
            Slot slot = this.f_38839_.get(slotId);
            if (slot != null && slot.m_6659_()) {
                ItemStack cursorStack = this.m_142621_();

                if (cursorStack.m_41619_()) {
                    // Clear visual slot
                    slot.m_5852_(ItemStack.f_41583_);
                    // Sync to server data
                    if (!player.m_9236_().f_46443_) {
                        blockEntity.getInventory().setStackInSlot(1, ItemStack.f_41583_);
                    }
                } else {
                    // Create a copy of 1 for the phantom slot appearance
                    ItemStack phantomCopy = cursorStack.m_41777_();
                    phantomCopy.m_41764_(1);
                    // Apply to the visual slot
                    slot.m_5852_(phantomCopy);
                    // Sync the phantom copy to the server-side blockEntity's inventory
                    if (!player.m_9236_().f_46443_) {
                        blockEntity.getInventory().setStackInSlot(1, phantomCopy);
                    }
                }
                slot.m_6654_();
                return;
            }
        }
        super.m_150399_(slotId, dragType, clickTypeIn, player);
    }

    /**
     * Low 16 bits come from index 0 and the rest from index 16. Example: 34464 at index 0 and 1 at
     * index 16 give 34464 | 65536 = 100000. The mask also keeps a negative low value such as
     * -31072 as 34464.
     */
    public int getEnergyStored() {
        return (containerData.m_6413_(0) & 0xFFFF) | (containerData.m_6413_(16) << 16);
    }

    /**
     * Read from the block entity, unlike the stored amount, which comes from the data array.
     */
    public int getMaxEnergyStored() {
        return blockEntity.getEnergyStorage().getMaxEnergyStored();
    }

    /**
     * Indices 2, 3, 4 and 7 are flags that count as true only when exactly 1.
     */
    public boolean isActive() {
        return containerData.m_6413_(2) == 1;
    }

    public boolean hasMarker() {
        return containerData.m_6413_(3) == 1;
    }
    
    public boolean hasTargetItem() {
        return containerData.m_6413_(4) == 1;
    }

    /**
     * Indices 5 and 6 are returned as they stand, undecoded.
     */
    public int getOverrideCount() {
        return containerData.m_6413_(5);
    }

    public int getCooldownTicks() {
        return containerData.m_6413_(6);
    }

    public boolean isOverloaded() {
        return containerData.m_6413_(7) == 1;
    }


    /**
     * Rebuilt like the energy value, from the low half at index 10 and the high half at index 17.
     */
    public int getActiveEnergyCost() {
        return (containerData.m_6413_(10) & 0xFFFF) | (containerData.m_6413_(17) << 16);
    }

    /**
     * Indices 11 and 12 are returned raw.
     */
    public int getOverloadCount() {
        return containerData.m_6413_(11);
    }

    public int getExplosionChance() {
        return containerData.m_6413_(12);
    }
    
    /**
     * Hologram colours come straight from the block entity, not the synced data.
     */
    public int getHologramColorStart() { return blockEntity.getHologramColorStart(); }
    public int getHologramColorEnd() { return blockEntity.getHologramColorEnd(); }
    public int getHologramColorMid() { return blockEntity.getHologramColorMid(); }

    /**
     * Adds BASE_COST_PER_OVERRIDE for every override map containing this item or its block, then a
     * charge per special-property key. Returns 0 when no block entity is attached.
     */
    public int getItemEnergyCost(net.minecraft.world.item.Item item) {
        if (this.blockEntity == null) return 0;
        int cost = 0;
        // Block-keyed maps are checked only for BlockItems, using the block they place.
        if (item instanceof net.minecraft.world.item.BlockItem bi) {
            net.minecraft.world.level.block.Block block = bi.m_40614_();
            if (this.blockEntity.getHardnessOverrides().containsKey(block)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
            if (this.blockEntity.getResistanceOverrides().containsKey(block)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
            if (this.blockEntity.getFlammabilityOverrides().containsKey(block)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
            if (this.blockEntity.getFirespeedOverrides().containsKey(block)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
            if (this.blockEntity.getFrictionOverrides().containsKey(block)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
            if (this.blockEntity.getLightOverrides().containsKey(block)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        }
        // Item-keyed maps are checked for every item, block items included.
        if (this.blockEntity.getAttackDamageOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        if (this.blockEntity.getAttackSpeedOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        if (this.blockEntity.getAttackKnockbackOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        if (this.blockEntity.getBlockReachOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        if (this.blockEntity.getEntityReachOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        if (this.blockEntity.getDigSpeedOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        
        // Armor overrides
        if (this.blockEntity.getArmorOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        if (this.blockEntity.getArmorToughnessOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
        if (this.blockEntity.getKnockbackResistanceOverrides().containsKey(item)) cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;

        // Defaults to an empty map, so an item with no special properties adds nothing here.
        Map<String, String> props = this.blockEntity.getAllSpecialProperties().getOrDefault(item, java.util.Map.of());
        for (String key : props.keySet()) {
            // These four keys each cost a flat 3000; any other key costs the base amount. Example:
            // a block item with hardness and light overrides plus a breakInto property costs 2 ×
            // BASE_COST_PER_OVERRIDE + 3000.
            if ("breakInto".equals(key) || "breakLoot".equals(key) || "blockExperience".equals(key) || "blockSpread".equals(key)) {
                cost += 3000;
            } else {
                cost += PropertyCorrectorBlockEntity.BASE_COST_PER_OVERRIDE;
            }
        }

        return cost;
    }


    /**
     * Delegates to the inherited check using the block entity's level and position and the
     * property corrector block.
     */
    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(
                ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()),
                player, ModBlocks.PROPERTY_CORRECTOR.get());
    }

    /**
     * Shift-click handler. It returns a copy of the stack as it was before moving, or an empty
     * stack when nothing left the source slot.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();

            // Machine slots are indices below 7; their items go into the end-exclusive range 7 to
            // 43, covering every player slot.
            if (index < 7) {
                // Moving from machine to player inventory
                if (!this.m_38903_(stack, 7, 43, true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // Moving from player inventory to machine
                if (stack.m_41720_() instanceof QuantumMarkerItem) {
                    // If on Quantum Tab, try move to slot 0, else try player inventory
                    if (activeTab != 0 || !this.m_38903_(stack, 0, 1, false)) {
                        if (index < 34) {
                            if (!this.m_38903_(stack, 34, 43, false)) return ItemStack.f_41583_;
                        } else if (!this.m_38903_(stack, 7, 34, false)) return ItemStack.f_41583_;
                    }
                } else {
                    // Tab 0 fallback: phantom Target slot, the source stack is left untouched
                    if (activeTab == 0 && this.m_38853_(1).m_7993_().m_41619_()) {
                        ItemStack phantomCopy = stack.m_41777_();
                        phantomCopy.m_41764_(1);
                        this.m_38853_(1).m_5852_(phantomCopy);
                        return ItemStack.f_41583_;
                    }
                    // Fallback standard
                    if (activeTab != 1 || !this.m_38903_(stack, 2, 7, false)) {
                        if (index < 34) {
                            if (!this.m_38903_(stack, 34, 43, false)) return ItemStack.f_41583_;
                        } else if (!this.m_38903_(stack, 7, 34, false)) return ItemStack.f_41583_;
                    }
                }
            }

            // A stack that moved completely leaves the source slot emptied; a partial move keeps
            // the remainder there.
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
