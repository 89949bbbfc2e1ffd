// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.inventory;

/** Where a server menu sends its data-slot changes (the player's client menu). */
public interface ContainerSynchronizer {
    void m_142145_(AbstractContainerMenu menu, int id, int value);
}
