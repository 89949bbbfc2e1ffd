// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

public class LavaFluid extends FlowingFluid {
    @Override
    public Item m_6859_() {
        return Items.f_42448_;
    }

    /**
     * Fixed overworld values in this stub; Minecraft uses 10, 1 and 4 for lava in ultra-warm
     * dimensions.
     */
    @Override
    public int m_6718_(LevelReader level) {
        return 30;
    }

    @Override
    protected int m_6713_(LevelReader level) {
        return 2;
    }

    @Override
    protected int m_6719_(LevelReader level) {
        return 2;
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
        return Blocks.f_49991_.m_49966_().m_61124_(LiquidBlock.f_54688_, m_76092_(state));
    }
}
