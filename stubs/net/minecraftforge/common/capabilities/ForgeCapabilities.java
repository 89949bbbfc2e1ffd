// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.items.IItemHandler;

/**
 * Plain named objects here; Forge obtains these capabilities from CapabilityManager.
 */
public final class ForgeCapabilities {
    public static final Capability<IEnergyStorage> ENERGY = new Capability<>("energy");
    public static final Capability<IFluidHandlerItem> FLUID_HANDLER_ITEM = new Capability<>("fluid_handler_item");
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("item_handler");

    private ForgeCapabilities() {}
}
