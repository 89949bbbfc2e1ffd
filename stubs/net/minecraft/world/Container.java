// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int m_6643_();

    ItemStack m_8020_(int slot);

    void m_6836_(int slot, ItemStack stack);

    void m_6596_();

    /**
     * Unlike the game's interface, which leaves this, m_8016_ and m_6542_ abstract, this stub
     * gives them defaults.
     */
    default ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(amount);
        m_6596_();
        return taken;
    }

    default ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    default int m_6893_() {
        return 64;
    }

    default boolean m_6542_(Player player) {
        return true;
    }

    default boolean m_7013_(int slot, ItemStack stack) {
        return true;
    }
}
