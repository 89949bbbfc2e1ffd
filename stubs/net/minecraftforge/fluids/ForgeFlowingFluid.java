// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.FlowingFluid;

// Forge's default flow: tick rate 5, drop-off 1, slope-find distance 4.
public abstract class ForgeFlowingFluid extends FlowingFluid {
    private final Supplier<? extends FluidType> fluidType;

    protected ForgeFlowingFluid(Properties properties) {
        this.fluidType = properties.fluidType;
    }

    public FluidType getFluidType() {
        return fluidType.get();
    }

    @Override
    public int m_6718_(LevelReader level) {
        return 5;
    }

    @Override
    protected int m_6713_(LevelReader level) {
        return 1;
    }

    @Override
    protected int m_6719_(LevelReader level) {
        return 4;
    }

    public static class Properties {
        private final Supplier<? extends FluidType> fluidType;

        public Properties(Supplier<? extends FluidType> fluidType) {
            this.fluidType = fluidType;
        }
    }
}
