// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;

public class FluidType {
    private final int lightLevel;
    private final int density;

    public FluidType(Properties properties) {
        this.lightLevel = properties.lightLevel;
        this.density = properties.density;
    }

    public int getLightLevel() {
        return lightLevel;
    }

    public int getLightLevel(FluidState state, BlockAndTintGetter getter, BlockPos pos) {
        return getLightLevel();
    }

    public int getDensity() {
        return density;
    }

    public int getDensity(FluidState state, BlockAndTintGetter getter, BlockPos pos) {
        return getDensity();
    }

    /**
     * Without setters every type gets light 0 and density 1000, Forge's defaults, which Forge's
     * builder can change.
     */
    public static final class Properties {
        private int lightLevel = 0;
        private int density = 1000;

        private Properties() {}

        public static Properties create() {
            return new Properties();
        }
    }
}
