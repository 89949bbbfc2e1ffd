// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.material;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A fluid that spreads: down first, then sideways with its amount lowered by the drop-off, towards the nearest
 * drop within the slope-find distance. Plain: flowing fluid does not dry up.
 */
public abstract class FlowingFluid extends Fluid {
    private static final Direction[] HORIZONTAL = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private final FluidState[] flowing = new FluidState[9];
    private final FluidState[] fallingFlow = new FluidState[9];
    private final FluidState fallingSource = new FluidState(this, 8, true, true);

    protected FlowingFluid() {
        for (int i = 1; i <= 8; i++) {
            flowing[i] = new FluidState(this, i, false, false);
            fallingFlow[i] = new FluidState(this, i, true, false);
        }
    }

    public FluidState m_76068_(boolean falling) {
        return falling ? fallingSource : m_76145_();
    }

    public FluidState m_75953_(int amount, boolean falling) {
        return (falling ? fallingFlow : flowing)[Math.max(1, Math.min(8, amount))];
    }

    protected abstract int m_6713_(LevelReader level);

    protected abstract int m_6719_(LevelReader level);

    /** The liquid block level for a state: 0 source, 8 - amount flowing, +8 when falling. */
    protected static int m_76092_(FluidState state) {
        if (state.m_76170_()) return 0;
        return 8 - Math.min(state.m_76186_(), 8) + (state.falling() ? 8 : 0);
    }

    @Override
    public void m_6292_(Level level, BlockPos pos, FluidState state) {
        if (level.f_46443_) return;
        BlockPos below = pos.m_7495_();
        // A source here still spreads sideways after flowing down; Minecraft spreads past a drop
        // sideways only with three or more neighbouring sources.
        if (canFlowInto(level, below, 8)) {
            level.m_7731_(below, m_75953_(8, true).m_76188_(), 3);
            if (!state.m_76170_()) return;
        }
        // Falling fluid spreads sideways with 8 minus the drop-off in this stub (water 7, lava 6);
        // Minecraft uses a fixed 7.
        int next = (state.falling() ? 8 : state.m_76186_()) - m_6713_(level);
        if (next <= 0) return;
        for (Direction direction : spreadDirections(level, pos, next)) {
            level.m_7731_(pos.m_121945_(direction), m_75953_(next, false).m_76188_(), 3);
        }
    }

    private List<Direction> spreadDirections(Level level, BlockPos pos, int amount) {
        int maxSearch = m_6719_(level);
        int best = Integer.MAX_VALUE;
        List<Direction> result = new ArrayList<>();
        for (Direction direction : HORIZONTAL) {
            BlockPos next = pos.m_121945_(direction);
            if (!canFlowInto(level, next, amount)) continue;
            int distance = canFlowInto(level, next.m_7495_(), 8) ? 0
                    : slopeDistance(level, next, 1, direction.m_122424_(), maxSearch);
            if (distance < best) {
                best = distance;
                result.clear();
            }
            if (distance == best) result.add(direction);
        }
        return result;
    }

    private int slopeDistance(Level level, BlockPos pos, int depth, Direction from, int maxSearch) {
        int best = 1000;
        if (depth > maxSearch) return best;
        for (Direction direction : HORIZONTAL) {
            if (direction == from) continue;
            BlockPos next = pos.m_121945_(direction);
            if (!canFlowInto(level, next, 1)) continue;
            if (canFlowInto(level, next.m_7495_(), 8)) return depth;
            if (depth < maxSearch) {
                best = Math.min(best, slopeDistance(level, next, depth + 1, direction.m_122424_(), maxSearch));
            }
        }
        return best;
    }

    /** Air, or this fluid flowing with less than the amount that would arrive. */
    private boolean canFlowInto(Level level, BlockPos pos, int amount) {
        // Only air can be filled in this stub; Minecraft also lets fluid wash away non-solid
        // blocks such as torches and plants.
        BlockState blockState = level.m_8055_(pos);
        FluidState there = blockState.m_60819_();
        if (there.m_76178_()) return blockState.m_60795_();
        return there.m_76152_() == this && !there.m_76170_() && there.m_76186_() < amount;
    }
}
