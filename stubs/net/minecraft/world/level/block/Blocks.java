// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks SolreLix names (plain blocks; fluids as liquid blocks), registered as minecraft:<name>. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_()
            .m_280170_().m_60910_().m_60996_()));
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60999_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50652_ = register("cobblestone", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60999_().m_60913_(2.0F, 6.0F)));
    public static final Block f_49990_ = register("water", new LiquidBlock(() -> Fluids.f_76193_,
            BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_().m_60978_(100.0F)));
    public static final Block f_49991_ = register("lava", new LiquidBlock(() -> Fluids.f_76195_,
            BlockBehaviour.Properties.m_284310_().m_280170_().m_60910_().m_60978_(100.0F)
                    .m_60953_(state -> 15)));
    /**
     * Sand and gravel are plain blocks in this stub, so they never fall, unlike Minecraft's sand
     * and gravel, which drop when nothing is below them.
     */
    public static final Block f_49992_ = register("sand", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60978_(0.5F).m_60918_(SoundType.f_56746_)));
    public static final Block f_49994_ = register("gravel", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    /**
     * TNT, redstone wire, repeater and comparator are plain blocks in this stub and have none of
     * Minecraft's priming or redstone power behaviour.
     */
    public static final Block f_50077_ = register("tnt", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60978_(0.0F).m_60918_(SoundType.f_56740_)));
    public static final Block f_50088_ = register("redstone_wire", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60910_().m_60978_(0.0F)));
    public static final Block f_50090_ = register("diamond_block", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60999_().m_60913_(5.0F, 6.0F).m_60918_(SoundType.f_56743_)));
    public static final Block f_50146_ = register("repeater", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60978_(0.0F).m_60918_(SoundType.f_56736_)));
    public static final Block f_50328_ = register("comparator", new Block(BlockBehaviour.Properties.m_284310_()
            .m_60978_(0.0F).m_60918_(SoundType.f_56736_)));

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
