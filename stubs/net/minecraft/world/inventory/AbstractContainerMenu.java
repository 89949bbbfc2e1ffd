// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * A menu: slots over containers, data slots whose changes go to the synchronizer (the client's menu), and the
 * game's clicks (pick up / place / swap with the cursor, shift-click through quickMoveStack, hotbar swap).
 */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final NonNullList<ItemStack> remoteSlots = NonNullList.m_122779_();
    private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;
    private int stateId;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    public MenuType<?> m_6772_() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        remoteSlots.add(ItemStack.f_41583_);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) m_38895_(DataSlot.m_39401_(data, i));
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    public ItemStack m_142621_() {
        return carried;
    }

    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    public abstract ItemStack m_7648_(Player player, int index);

    public abstract boolean m_6875_(Player player);

    public boolean m_6366_(Player player, int id) {
        return false;
    }

    public void m_6199_(Container container) {
        m_38946_();
    }

    public void m_7511_(int id, int value) {
        dataSlots.get(id).m_6422_(value);
    }

    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        // Sends only the data slots, where Minecraft also sends every slot and the carried stack.
        m_150429_();
    }

    public void m_150429_() {
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot slot = dataSlots.get(i);
            slot.m_39409_();
            if (synchronizer != null) synchronizer.m_142145_(this, i, slot.m_6501_());
        }
    }

    /** Sends the data slots that changed since the last call. */
    public void m_38946_() {
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot slot = dataSlots.get(i);
            // Only data slots are compared and sent here; Minecraft's broadcastChanges also syncs
            // changed item slots and the carried stack.
            if (slot.m_39409_() && synchronizer != null) synchronizer.m_142145_(this, i, slot.m_6501_());
        }
    }

    public void m_150404_(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.m_41777_());
    }

    public int m_182425_() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public void m_182406_(int slot, int stateId, ItemStack stack) {
        m_38853_(slot).m_5852_(stack);
        this.stateId = stateId;
    }

    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            // The carried stack goes to Inventory.add and is then cleared, so what does not fit is
            // gone, where Minecraft drops it, or drops all of it if the player is dead or
            // disconnected.
            player.m_150109_().m_36054_(carried);
            carried = ItemStack.f_41583_;
        }
    }

    public static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // An outside click (-999) returns here, so the carried stack is not dropped as in
        // Minecraft, and THROW, CLONE, PICKUP_ALL and drag clicks do nothing in this stub.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) {
                moved = m_7648_(player, slotId);
            }
        } else if (type == ClickType.PICKUP) {
            clickPickup(slot, button, player);
        } else if (type == ClickType.SWAP) {
            Inventory inventory = player.m_150109_();
            ItemStack hotbar = inventory.m_8020_(button);
            ItemStack inSlot = slot.m_7993_();
            if (!slot.m_8010_(player) || !hotbar.m_41619_() && !slot.m_5857_(hotbar)) return;
            inventory.m_6836_(button, inSlot);
            slot.m_5852_(hotbar);
            if (!inSlot.m_41619_()) slot.m_142406_(player, inSlot);
        }
    }

    private void clickPickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int amount = button == 0 ? carried.m_41613_() : 1;
                amount = Math.min(amount, slot.m_5866_(carried));
                slot.m_5852_(carried.m_41620_(amount));
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                ItemStack taken = slot.m_6201_(amount);
                carried = taken;
                slot.m_142406_(player, taken);
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(inSlot, carried)) {
                    int amount = button == 0 ? carried.m_41613_() : 1;
                    amount = Math.min(amount, slot.m_5866_(carried) - inSlot.m_41613_());
                    if (amount > 0) {
                        inSlot.m_41769_(amount);
                        carried.m_41774_(amount);
                    }
                } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    slot.m_5852_(carried);
                    carried = inSlot;
                }
            } else if (ItemStack.m_150942_(inSlot, carried)
                    && carried.m_41613_() + inSlot.m_41613_() <= carried.m_41741_()) {
                ItemStack taken = slot.m_6201_(inSlot.m_41613_());
                carried.m_41769_(taken.m_41613_());
                slot.m_142406_(player, taken);
            }
        }
        slot.m_6654_();
    }

    /** Moves the stack into the slots start..end-1 (merging first, then empty slots); true when any moved. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && ItemStack.m_150942_(stack, target)) {
                    int max = slot.m_5866_(target);
                    int total = target.m_41613_() + stack.m_41613_();
                    if (total <= max) {
                        stack.m_41764_(0);
                        target.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (target.m_41613_() < max) {
                        stack.m_41774_(max - target.m_41613_());
                        target.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = f_38839_.get(i);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int max = slot.m_5866_(stack);
                slot.m_5852_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                slot.m_6654_();
                moved = true;
                break;
            }
        }
        return moved;
    }
}
