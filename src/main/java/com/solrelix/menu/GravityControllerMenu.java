/*
 * Builds the menu for the gravity controller: a marker slot, a tunnel-key slot and five module
 * slots, followed by the player's inventory and hotbar, with activeTab deciding which machine
 * slots are active and how shift-clicks route. Button ids from the screen call the block entity to
 * toggle it, change the gravity multiplier, direction, vector and attraction settings, or switch
 * tabs. Status getters read the shared ContainerData by fixed index, while the multiplier, max
 * energy and hologram colours come from the block entity. A separate one-slot handler mirrors the
 * block entity's marker stack and writes changes back to it.
 */
package com.solrelix.menu;

import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.item.TunnelKeyItem;
import com.solrelix.init.ModItems;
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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;

public class GravityControllerMenu extends AbstractContainerMenu {
    public final GravityControllerBlockEntity blockEntity;
    /**
     * Indexes read below: 0 and 17 energy, 2 active, 4 marker, 5 overload, 6 direction, 7
     * attraction mode, 8 radius, 9 vector mode, 10 overload count, 11 explosion chance, 12 and 18
     * cost, 16 wormhole state; the client side makes 19 entries.
     */
    private final ContainerData containerData;
    /**
     * One-slot handler that accepts only Quantum Markers and passes every change of its slot on to
     * the block entity's marker stack.
     */
    private final IItemHandler itemHandler;
    public int activeTab = 0;

    public GravityControllerMenu(int id, Inventory inventory, GravityControllerBlockEntity blockEntity, ContainerData data) {
        super(ModMenuTypes.GRAVITY_CONTROLLER_MENU.get(), id);
        this.blockEntity = blockEntity;
        this.containerData = data;
        this.itemHandler = new ItemStackHandler(1) {
            @Override
            protected void onContentsChanged(int slot) {
                blockEntity.setMarkerStack(getStackInSlot(slot));
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return stack.m_41720_() instanceof QuantumMarkerItem;
            }
        };
        // When the stored stack is a marker, inserting its copy fires the change hook, so the
        // block entity's marker is set to that copy.
        if (!blockEntity.getMarkerStack().m_41619_()) {
            itemHandler.insertItem(0, blockEntity.getMarkerStack().m_41777_(), false);
        }
        m_38884_(data);
        // Menu slot 0 is block slot 0, the marker, active and accepting markers only on tab 0.
        m_38897_(new SlotItemHandler(blockEntity.getInventory(), 0, 40,
                40) {
            @Override
            public boolean m_6659_() {
                return activeTab == 0;
            }

            @Override
            public boolean m_5857_(ItemStack stack) {
                return activeTab == 0 && stack.m_41720_() instanceof QuantumMarkerItem;
            }
        });
        // Menu slot 1 is block slot 6: tunnel keys only, active on tab 1 and only while a
        // tunneling module is installed.
        m_38897_(new SlotItemHandler(blockEntity.getInventory(), 6,
                195, 125) {
            @Override
            public boolean m_6659_() {
                return activeTab == 1 && blockEntity.hasModule(ModItems.MODULE_TUNNELING.get());
            }

            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_41720_() instanceof TunnelKeyItem;
            }
        });
        // Menu slots 2–6 map to block slots 1–5, the modules, active on tab 1.
        for (int i = 0; i < 5; i++) {
            m_38897_(new SlotItemHandler(blockEntity.getInventory(), i + 1,
                    40 + i * 18,
                    40) {
                @Override
                public boolean m_6659_() {
                    return activeTab == 1;
                }
            });
        }
        // Menu slots 7–33 are the main inventory (player indexes 9–35); the hotbar loop below adds
        // 34–42 (player indexes 0–8).
        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 9; x++) {
                m_38897_(new Slot(inventory,
                        x + y * 9 + 9,
                        69 + x * 18,
                        173 + y * 18));
            }
        }
        for (int x = 0; x < 9; x++) {
            m_38897_(new Slot(inventory, x,
                    69 + x * 18,
                    231));
        }
    }

    public void tick() {
    }

    public GravityControllerMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // Client-side construction from the position in the buffer, with a blank 19-entry data
        // array.
        this(id, inventory, getBlockEntity(inventory, buf),
                new SimpleContainerData(19));
    }

    /**
     * Resolves the block entity at the buffer's position in the player's level; any other block
     * entity, or none, throws.
     */
    private static GravityControllerBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        BlockEntity be = inventory.f_35978_.m_9236_().m_7702_(pos);
        if (be instanceof GravityControllerBlockEntity) {
            return (GravityControllerBlockEntity) be;
        }
        throw new IllegalStateException("Expected GravityControllerBlockEntity at " + pos
                + " but found " + be);
    }

    /**
     * Machine slots 0–6 go to player slots 7–42 from the end; from the player, each item kind
     * tries its machine slot first and otherwise moves between main inventory 7–33 and hotbar
     * 34–42. Returns a copy of the source stack before the move, or empty when nothing moved.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot != null && slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            ItemStack copy = stack.m_41777_();
            if (index < 7) {
                if (!m_38903_(stack, 7,
                        43, true)) {
                    return ItemStack.f_41583_;
                }
            } else if (stack.m_41720_() instanceof QuantumMarkerItem) {
                // Markers enter slot 0 only on tab 0; otherwise they move between inventory and
                // hotbar.
                if (activeTab != 0 || !m_38903_(stack, 0, 1, false)) {
                    if (index < 34) {
                        if (!m_38903_(stack, 34,
                                43, false)) {
                            return ItemStack.f_41583_;
                        }
                    } else if (!m_38903_(stack, 7,
                            34, false)) {
                        return ItemStack.f_41583_;
                    }
                }
            } else if (stack.m_41720_() instanceof TunnelKeyItem) {
                // A tunnel key needs tab 1, an installed tunneling module and room in menu slot 1
                // (the range 1 to 2 is that one slot).
                if (activeTab != 1 || !blockEntity.hasModule(ModItems.MODULE_TUNNELING.get())
                        || !m_38903_(stack, 1,
                                2, false)) {
                    if (index < 34) {
                        if (!m_38903_(stack, 34,
                                43, false)) {
                            return ItemStack.f_41583_;
                        }
                    } else if (!m_38903_(stack, 7,
                            34, false)) {
                        return ItemStack.f_41583_;
                    }
                }
            } else if (activeTab != 1 || !m_38903_(stack, 1, 7, false)) {
                if (index < 34) {
                    if (!m_38903_(stack, 34,
                            43, false)) {
                        return ItemStack.f_41583_;
                    }
                } else if (!m_38903_(stack, 7,
                        34, false)) {
                    return ItemStack.f_41583_;
                }
            }
            // An emptied source slot is set to the empty stack; otherwise it is marked changed.
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            return copy;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid only while the gravity controller block is still at the block entity's position in
        // its level.
        return m_38889_(ContainerLevelAccess.m_39289_(this.blockEntity.m_58904_(), this.blockEntity.m_58899_()), player, ModBlocks.GRAVITY_CONTROLLER.get());
    }

    /**
     * Button ids: 0 toggles activity; 1 and 2 add or subtract 0.1 from the current multiplier
     * (five presses of 1 from 1.0 give about 1.5, with float rounding); 3 sets 0, 4 sets 1; 5
     * vector mode; 6 attraction mode; 7 and 8 change the radius by one; 10–17 set direction 0–7
     * (id 13 gives 3); 20–22 set tab 0–2. Ids 9, 18, 19 and any others return false.
     */
    public boolean m_6366_(Player player, int id) {
        if (blockEntity == null) {
            return false;
        }
        switch (id) {
            case 0:
                blockEntity.setActive(!blockEntity.isActive());
                return true;
            case 1:
                blockEntity.setGravityMultiplier(blockEntity.getGravityMultiplier() + 0.1F);
                return true;
            case 2:
                blockEntity.setGravityMultiplier(blockEntity.getGravityMultiplier() - 0.1F);
                return true;
            case 3:
                blockEntity.setGravityMultiplier(0.0F);
                return true;
            case 4:
                blockEntity.setGravityMultiplier(1.0F);
                return true;
            case 5:
                blockEntity.toggleVectorMode();
                return true;
            case 6:
                blockEntity.cycleAttractionMode();
                return true;
            case 7:
                blockEntity.changeAttractionRadius(1);
                return true;
            case 8:
                blockEntity.changeAttractionRadius(-1);
                return true;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                blockEntity.setGravityDirection(id - 10);
                return true;
            case 20:
            case 21:
            case 22:
                activeTab = id - 20;
                return true;
            default:
                return false;
        }
    }

    
    /**
     * Low 16 bits at index 0, high bits at 17, so 1 at 17 and 100 at 0 give 65636; the mask keeps
     * a negative low half from setting the high bits.
     */
    public int getEnergyStored() { return (containerData.m_6413_(0) & 0xFFFF) | (containerData.m_6413_(17) << 16); }
    
    public int getMaxEnergyStored() { return blockEntity.getEnergyStorage().getMaxEnergyStored(); }
    
    public boolean isActive() { return containerData.m_6413_(2) == 1; }
    
    /**
     * Read from the block entity, not from the synced data.
     */
    public float getGravityMultiplier() { return blockEntity.getGravityMultiplier(); }
    
    public boolean hasMarker() { return containerData.m_6413_(4) == 1; }
    
    /**
     * Any positive value counts as overloaded, unlike the exact == 1 checks of the other flags.
     */
    public boolean isOverloaded() { return containerData.m_6413_(5) > 0; }
    
    public int getGravityDirection() { return containerData.m_6413_(6); }
    
    public int getAttractionMode() { return containerData.m_6413_(7); }
    
    public int getAttractionRadius() { return containerData.m_6413_(8); }
    
    public boolean isVectorModeEnabled() { return containerData.m_6413_(9) == 1; }
    
    public int getOverloadCount() { return containerData.m_6413_(10); }
    
    public int getExplosionChance() { return containerData.m_6413_(11); }
    /**
     * Same split as energy, using entries 12 (low) and 18 (high).
     */
    public int getEnergyCost() { return (containerData.m_6413_(12) & 0xFFFF) | (containerData.m_6413_(18) << 16); }
/**
 * The hologram colours come from the block entity on whichever side calls them.
 */
public int getHologramColorStart() { return blockEntity.getHologramColorStart(); }
public int getHologramColorEnd() { return blockEntity.getHologramColorEnd(); }
public int getHologramColorMid() { return blockEntity.getHologramColorMid(); }
/**
 * Raw value of entry 16, returned unconverted.
 */
public int getWormholeState() { return containerData.m_6413_(16); }
}
