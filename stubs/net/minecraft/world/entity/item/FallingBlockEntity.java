// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** A block that falls; it sets itself back into the world where it lands, or drops as an item. */
public class FallingBlockEntity extends Entity {
    private BlockState blockState = Blocks.f_50069_.m_49966_();
    public int f_31942_;
    public boolean f_31943_ = true;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.f_20450_, level);
        this.blockState = state;
        m_6034_(x, y, z);
    }

    /** Turns the block at the position into a falling block entity (its fluid, or air, stays behind). */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity falling = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        level.m_7967_(falling);
        return falling;
    }

    @Override
    public void m_20361_(Entity other) {
        super.m_20361_(other);
        if (other instanceof FallingBlockEntity falling) {
            blockState = falling.blockState;
            f_31942_ = falling.f_31942_;
            f_31943_ = falling.f_31943_;
        }
    }

    @Override
    public void m_8119_() {
        if (blockState.m_60795_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        f_31942_++;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        Level level = m_9236_();
        if (!level.f_46443_) {
            BlockPos pos = m_20183_();
            if (m_20096_()) {
                BlockState there = level.m_8055_(pos);
                // Minecraft also needs the block to survive here, calls its landing hooks and
                // checks the doEntityDrops rule; this stub places onto air or any replaceable
                // block.
                if ((there.m_60795_() || there.m_247087_()) && level.m_7731_(pos, blockState, 3)) {
                    m_146870_();
                } else {
                    m_146870_();
                    if (f_31943_) Block.m_49840_(level, pos, new ItemStack(blockState.m_60734_()));
                }
            } else if (f_31942_ > 100 && (pos.m_123342_() < level.m_141937_() || f_31942_ > 600)) {
                if (f_31943_) Block.m_49840_(level, pos, new ItemStack(blockState.m_60734_()));
                m_146870_();
            }
        }
        m_20256_(m_20184_().m_82490_(0.98));
    }
}
