// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A crafting result: taking it uses up one item from each filled grid slot. */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_142406_(Player player, ItemStack stack) {
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            if (!craftSlots.m_8020_(i).m_41619_()) craftSlots.m_7407_(i, 1);
        }
        m_6654_();
    }
}
