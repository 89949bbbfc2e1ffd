// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.fluids;

import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

public final class FluidUtil {
    private FluidUtil() {}

    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.m_41619_()) {
            return Optional.empty();
        }
        // Reads tank 0; Forge instead simulates draining a copy.
        return container.getCapability(ForgeCapabilities.FLUID_HANDLER_ITEM).resolve()
                .map(handler -> handler.getFluidInTank(0))
                .filter(fluid -> !fluid.isEmpty());
    }
}
