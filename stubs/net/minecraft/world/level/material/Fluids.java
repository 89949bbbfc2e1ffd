// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla fluids, registered as minecraft:<name>; one fluid holds both its source and flowing states. */
public class Fluids {
    public static final Fluid f_76191_ = register("empty", new EmptyFluid());
    public static final FlowingFluid f_76193_ = register("water", new WaterFluid());
    public static final FlowingFluid f_76195_ = register("lava", new LavaFluid());

    private static <T extends Fluid> T register(String name, T fluid) {
        ForgeRegistries.FLUIDS.register(new ResourceLocation("minecraft", name), fluid);
        return fluid;
    }
}
