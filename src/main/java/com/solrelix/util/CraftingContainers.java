/*
 * Adapts any Container to a CraftingContainer. One that already is a crafting container is
 * returned as the same instance. Otherwise a new 3x3 TransientCraftingContainer is built on a
 * shared placeholder menu and filled, index for index, with m_41777_ of each source stack, up to a
 * bound returned by decodeKey. The source container itself is not written to.
 */
package com.solrelix.util;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ItemStack;

/** Helpers that adapt generic {@link net.minecraft.world.Container}s
 *  to {@link CraftingContainer}s. */
public final class CraftingContainers {

    /**
     * Returns the container itself if it already is a crafting container;
     * otherwise copies its stacks into a new 3x3 crafting container.
     */
    public static CraftingContainer copyToCraftingContainer(Container container) {
        // Returning the same instance means a caller that changes the result also changes its
        // input in this case.
        if (container instanceof CraftingContainer) {
            return (CraftingContainer) container;
        }

        // dummyMenu is declared below, but as a static field it is initialized when the class
        // loads, before any call here.
        CraftingContainer crafting = new TransientCraftingContainer(dummyMenu, 3, 3);

        // The loop stops at the smaller of the source size and decodeKey's value. A source with
        // fewer slots fills only that many, and the remaining grid slots keep their initial
        // contents.
        for (int i = 0; i < Math.min(container.m_6643_(), decodeKey(0xfdf2f916, 0x69aa2494)); i++) {
            crafting.m_6836_(i, container.m_8020_(i).m_41777_());
        }

        return crafting;
    }

    /**
     * A placeholder menu with a null menu type and id -1, shared by every container this class
     * builds. m_7648_ returns ItemStack.f_41583_ and m_6875_ returns true for any player.
     */
    private static final AbstractContainerMenu dummyMenu = new AbstractContainerMenu(null, -1) {
        @Override
        public ItemStack m_7648_(Player p, int i) {
            return ItemStack.f_41583_;
        }

        @Override
        public boolean m_6875_(Player p) {
            return true;
        }
    };

    private CraftingContainers() {}

    /**
     * Built once at class load; the four-character string yields exactly one int, since each int
     * takes four bytes.
     */
    private static final int[] keyTable = decrypt("\u008e\u00fa\u00e5\u00a3", 0x1aa3f10a);

    // Recovers an obfuscated integer constant from the key table.
    private static int decodeKey(int salt, int rand) {
        // The array index is salt XOR a fixed constant, so only salt 0xfdf2f916 selects index 0,
        // the single entry; the call above passes exactly that salt.
        return (keyTable[salt ^ 0xfdf2f916] ^ rand ^ salt ^ 0xb95e) - 53973 - 37505 - 41001 + 3115 + 26201 + 8847;
    }

    private static int[] decrypt(String data, int key) {
        try {
            byte[] raw = data.getBytes("ISO-8859-1");
            // Each group of four ISO-8859-1 bytes becomes one big-endian int XORed with key; bytes
            // past the last full group of four are dropped.
            int n = raw.length / 4;
            int[] result = new int[n];
            for (int i = 0, p = 0; i < n; i++) {
                int val = ((raw[p++] & 0xFF) << 24) | ((raw[p++] & 0xFF) << 16)
                        | ((raw[p++] & 0xFF) << 8) | (raw[p++] & 0xFF);
                result[i] = val ^ key;
            }
            return result;
        } catch (java.io.UnsupportedEncodingException e) {
            // ISO-8859-1 is a charset every JVM must support, so this only wraps the checked
            // exception.
            throw new RuntimeException(e);
        }
    }
}
