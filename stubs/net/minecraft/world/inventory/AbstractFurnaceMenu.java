// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

/** A furnace menu: 0 input, 1 fuel, 2 result, then the player's inventory (27) and hotbar (9). */
public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final Container f_38955_;

    protected AbstractFurnaceMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, ContainerData data) {
        // There is no check of the container or data size here, which Minecraft makes.
        super(type, containerId);
        this.f_38955_ = container;
        m_38897_(new Slot(container, 0, 56, 17));
        m_38897_(new FurnaceFuelSlot(this, container, 1, 56, 53));
        // Taking from this result slot grants no smelting experience here, unlike Minecraft's
        // furnace result slot.
        m_38897_(new Slot(container, 2, 116, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
        }
        m_38884_(data);
    }

    protected boolean m_38988_(ItemStack stack) {
        return AbstractFurnaceBlockEntity.m_58399_(stack);
    }

    @Override
    public boolean m_6875_(Player player) {
        return f_38955_.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Unlike Minecraft, slots 0 and 1 also move in reverse, and smeltable items are never sent
        // to input slot 0.
        if (index <= 2) {
            if (!m_38903_(stack, 3, 39, true)) return ItemStack.f_41583_;
        } else if (m_38988_(stack)) {
            if (!m_38903_(stack, 1, 2, false)) return ItemStack.f_41583_;
        } else if (index < 30) {
            if (!m_38903_(stack, 30, 39, false)) return ItemStack.f_41583_;
        } else if (!m_38903_(stack, 3, 30, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        if (stack.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return copy;
    }
}
