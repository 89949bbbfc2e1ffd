/*
 * Builds the container screen model for a seismic generator block. It lays out machine slots over
 * three tabs, then the player's main inventory and hotbar, with getters that decode the block's
 * synced numbers. activeTab is shared by every machine slot's visibility and insert checks, by the
 * button handler that sets it, and by shift-click routing. The index constants mark the player
 * ranges that shift-click uses to move items between machine, main inventory and hotbar. Energy
 * and estimated pulse cost arrive split into 16-bit halves in separate data entries and are
 * rebuilt here.
 */
package com.solrelix.menu;

import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModMenuTypes;
import com.solrelix.item.QuantumMarkerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.LingeringPotionItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

public class SeismicGeneratorMenu extends AbstractContainerMenu {

    /**
     * Used directly by the max-energy, bounce-height and hologram colour getters and by the range
     * check, rather than going through the synced data.
     */
    public final SeismicGeneratorBlockEntity blockEntity;
    /**
     * The buffer constructor sizes this at 27 entries, indices 0 to 26, which the getters below
     * read at fixed positions.
     */
    private final ContainerData containerData;
    
    // Slot ranges: 
    // Tab 0: 0-1 (Marker + Lingering Potion), Tab 1: 2-6, Tab 2: 7-12
    // Player Inventory: 13-39, Hotbar: 40-48
    public int activeTab = 0; // Tab whose machine slots are shown

    /**
     * First menu index of the player slots; 0 to 12 are machine slots.
     */
    private static final int PLAYER_INVENTORY_START = 13;
    /**
     * Exclusive end of the 27 main-inventory slots and start of the hotbar. The literal 49 in
     * shift-click is the hotbar's exclusive end.
     */
    private static final int PLAYER_INVENTORY_END = 40;

    /**
     * Slots are created in the order that gives the indices listed above, which shift-click relies
     * on.
     */
    public SeismicGeneratorMenu(int containerId, Inventory playerInventory, SeismicGeneratorBlockEntity blockEntity, ContainerData containerData) {
        super(ModMenuTypes.SEISMIC_GENERATOR_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.containerData = containerData;
 
        this.m_38884_(containerData);

        // Tab 0: Quantum Marker (Slot 0) and Lingering Potion (Slot 1)
        this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 0, 36, 25) {
            @Override
            public boolean m_6659_() { return activeTab == 0; }
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Takes only QuantumMarkerItem stacks, and only on tab 0.
                return activeTab == 0 && stack.m_41720_() instanceof QuantumMarkerItem;
            }
        });

        // Lingering potion slot
        this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 1, 36, 55) {
            @Override
            public boolean m_6659_() { return activeTab == 0; }
            @Override
            public boolean m_5857_(ItemStack stack) {
                // Takes only LingeringPotionItem stacks, and only on tab 0.
                return activeTab == 0 && stack.m_41720_() instanceof LingeringPotionItem;
            }
        });



        // Tab 1: 5 Field Stabilizer Slots (slots 2-6)
        for (int i = 0; i < 5; i++) {
            // Stabilizers use inventory indices 2 to 6 at x 58 to 130, stepping by 18.
            this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 2 + i, 58 + (i * 18), 40) {
                @Override
                public boolean m_6659_() { return activeTab == 1; }
            });
        }
 
        // Tab 2: Overclock/Tectonic Shift Processing Slot (slot 7)
        this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), 7, 40, 158) {
            @Override
            public boolean m_6659_() { return activeTab == 2; }
            @Override
            public boolean m_5857_(ItemStack stack) {
                // The processing slot takes block items or any stack exposing the Forge
                // fluid-handler item capability, and nothing outside tab 2.
                if (activeTab != 2) return false;
                if (stack.m_41720_() instanceof net.minecraft.world.item.BlockItem) return true;
                return stack.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER_ITEM).isPresent();
            }
        });

        // Tab 2: Library Slots (slots 8-12)
        for (int i = 0; i < 5; i++) {
            // Library slots 8 to 12 sit at x 140 to 212 and use the same filter as slot 7.
            int index = 8 + i;
            this.m_38897_(new SlotItemHandler(blockEntity.getInventory(), index, 140 + (i * 18), 158) {
                @Override
                public boolean m_6659_() { return activeTab == 2; }
                @Override
                public boolean m_5857_(ItemStack stack) {
                    if (activeTab != 2) return false;
                    if (stack.m_41720_() instanceof net.minecraft.world.item.BlockItem) return true;
                    return stack.getCapability(net.minecraftforge.common.capabilities.ForgeCapabilities.FLUID_HANDLER_ITEM).isPresent();
                }
            });
        }

        // Player Inventory
        int startY = 207;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // col + row * 9 + 9 gives inventory indices 9 to 35, which become menu indices 13
                // to 39.
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9, 79 + col * 18, startY + row * 18));
            }
        }

        // Player Hotbar
        startY = 265;
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8 become menu indices 40 to 48.
            this.m_38897_(new Slot(playerInventory, col, 79 + col * 18, startY));
        }
    }

    /**
     * The block entity is found from a position read off the buffer, and a new 27-entry data array
     * is supplied for the synced values.
     */
    public SeismicGeneratorMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId,
                playerInventory,
                getBlockEntity(playerInventory, extraData),
                new SimpleContainerData(27));
    }

    /**
     * Reads a BlockPos from the buffer and looks it up in the player's level. Anything other than
     * a seismic generator there, including no block entity, throws with the position and what was
     * found.
     */
    private static SeismicGeneratorBlockEntity getBlockEntity(Inventory playerInventory, FriendlyByteBuf extraData) {
        BlockPos pos = extraData.m_130135_();
        BlockEntity be = playerInventory.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof SeismicGeneratorBlockEntity controller) {
            return controller;
        }
        throw new IllegalStateException("Expected SeismicGeneratorBlockEntity at " + pos + " but found " + be);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Ids 0 and 1 return true even with no block entity, only skipping the action. Ids 10 to
        // 13 set tab id - 10, so 12 selects tab 2; other ids return false.
        if (id == 0) {
            // Toggle activation
            if (blockEntity != null) {
                blockEntity.setActive(!blockEntity.isActive());
            }
            return true;
        }
        if (id == 1) {
            // Reset Echo Snapshot
            if (blockEntity != null) {
                blockEntity.resetEchoSnapshot();
            }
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
     * The low 16 bits come from index 0 and the high bits from index 25. The mask turns a low half
     * stored as -1 into 65535, so 65535 plus 1 at index 25 gives 131071.
     */
    public int getEnergyStored() { return (containerData.m_6413_(0) & 0xFFFF) | (containerData.m_6413_(25) << 16); }
    /**
     * Read from the block entity, unlike the stored amount.
     */
    public int getMaxEnergyStored() { return blockEntity.getEnergyStorage().getMaxEnergyStored(); }
    /**
     * Indices 2, 3, 5, 8 and 18 are flags that are true only when exactly 1.
     */
    public boolean isActive() { return containerData.m_6413_(2) == 1; }
    public boolean hasMarker() { return containerData.m_6413_(3) == 1; }
    public int getCooldownTicks() { return containerData.m_6413_(4); }
    public boolean isOverloaded() { return containerData.m_6413_(5) == 1; }

    // Special Getters
    public int getPulseInterval() { return containerData.m_6413_(6); }
    /**
     * Bounce height is read as a float from the block entity, not from the integer data.
     */
    public float getBounceHeight() { return blockEntity.getBounceHeight(); }
    public boolean isUseMarkerZone() { return containerData.m_6413_(8) == 1; }
    public int getLayerWidth()  { return containerData.m_6413_(9); }
    public int getLayerLength() { return containerData.m_6413_(10); }
    public int getLayerHeight() { return containerData.m_6413_(11); }
    public int getPulseCountdown() { return containerData.m_6413_(12); }
    /**
     * Rebuilt the same way as energy, from indices 13 and 26.
     */
    public int getEstimatedPulseCost() { return (containerData.m_6413_(13) & 0xFFFF) | (containerData.m_6413_(26) << 16); }
    public int getBounceMode() { return containerData.m_6413_(14); }
    public int getWaveDirection() { return containerData.m_6413_(15); }
    public int getWaveStepInterval() { return containerData.m_6413_(16); }
    public int getResonanceHitsToMelt() { return containerData.m_6413_(17); }
    public boolean isVortexContainment() { return containerData.m_6413_(18) == 1; }
    public int getTectonicDistance() { return containerData.m_6413_(19); }
    public int getOverloadCount() { return containerData.m_6413_(20); }
    public int getExplosionChance() { return containerData.m_6413_(21); }
    public int getHologramColorStart() { return blockEntity.getHologramColorStart(); }
    public int getHologramColorEnd() { return blockEntity.getHologramColorEnd(); }
    public int getHologramColorMid() { return blockEntity.getHologramColorMid(); }

    /**
     * Delegates to the inherited check using the block entity's level and position and the seismic
     * generator block.
     */
    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(
                ContainerLevelAccess.m_39289_(blockEntity.m_58904_(), blockEntity.m_58899_()),
                player, ModBlocks.SEISMIC_GENERATOR.get());
    }

    /**
     * Shift-click handler. It returns a copy of the stack as it was before moving, or an empty
     * stack when nothing moved.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();

            // Machine slots (indices below 13) send items anywhere in 13 up to 49, covering all
            // player slots.
            if (index < PLAYER_INVENTORY_START) {
                // Moving from machine to player inventory
                if (!this.m_38903_(stack, PLAYER_INVENTORY_START, 49, true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // Moving from player inventory to machine
                if (stack.m_41720_() instanceof QuantumMarkerItem) {
                    // A marker goes to slot 0 only on tab 0. Otherwise, index 20 tries the hotbar
                    // (40 to 48) and index 45 tries the main inventory (13 to 39).
                    if (activeTab != 0 || !this.m_38903_(stack, 0, 1, false)) {
                        if (index < PLAYER_INVENTORY_END) {
                            if (!this.m_38903_(stack, PLAYER_INVENTORY_END, 49, false)) return ItemStack.f_41583_;
                        } else if (!this.m_38903_(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) return ItemStack.f_41583_;
                    }
                } else if (stack.m_41720_() instanceof LingeringPotionItem) {
                    // Lingering potions route the same way, to slot 1 on tab 0.
                    if (activeTab != 0 || !this.m_38903_(stack, 1, 2, false)) {
                        if (index < PLAYER_INVENTORY_END) {
                            if (!this.m_38903_(stack, PLAYER_INVENTORY_END, 49, false)) return ItemStack.f_41583_;
                        } else if (!this.m_38903_(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) return ItemStack.f_41583_;
                    }
                } else if (stack.m_41720_() instanceof net.minecraft.world.item.BlockItem && activeTab == 2) {
                    // A block item on tab 2 is offered only to processing slot 7, never to library
                    // slots 8 to 12. If it does not fit, it moves between inventory and hotbar.
                    if (!this.m_38903_(stack, 7, 8, false)) {
                        if (index < PLAYER_INVENTORY_END) {
                            if (!this.m_38903_(stack, PLAYER_INVENTORY_END, 49, false)) return ItemStack.f_41583_;
                        } else if (!this.m_38903_(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) return ItemStack.f_41583_;
                    }
                } else if (activeTab != 1 || !this.m_38903_(stack, 2, 7, false)) {
                    // Fallback: main inventory to hotbar, hotbar to main inventory
                    if (index < PLAYER_INVENTORY_END) {
                        // Other items try stabilizer slots 2 to 6 only on tab 1. Fluid containers
                        // that are not block items take this path as well.
                        if (!this.m_38903_(stack, PLAYER_INVENTORY_END, 49, false)) return ItemStack.f_41583_;
                    } else if (!this.m_38903_(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) return ItemStack.f_41583_;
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
