// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A snapshot of a box of blocks (states and block entity data) that can be placed back. */
public class StructureTemplate {
    private final List<StoredBlock> blocks = new ArrayList<>();

    private record StoredBlock(BlockPos offset, BlockState state, CompoundTag blockEntityData) {
    }

    /**
     * withEntities is ignored in this stub and entities are never captured, unlike Minecraft,
     * which saves the entities in the box when it is true.
     */
    public void m_163802_(Level level, BlockPos origin, Vec3i size, boolean withEntities, Block toIgnore) {
        if (size.m_123341_() < 1 || size.m_123342_() < 1 || size.m_123343_() < 1) return;
        blocks.clear();
        for (int x = 0; x < size.m_123341_(); x++) {
            for (int y = 0; y < size.m_123342_(); y++) {
                for (int z = 0; z < size.m_123343_(); z++) {
                    BlockPos pos = origin.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (toIgnore != null && state.m_60713_(toIgnore)) continue;
                    BlockEntity blockEntity = level.m_7702_(pos);
                    blocks.add(new StoredBlock(new BlockPos(x, y, z), state,
                            blockEntity == null ? null : blockEntity.m_187482_()));
                }
            }
        }
    }

    /**
     * pivot, settings and random are ignored in this stub, so no rotation, mirroring, bounding box
     * or processors apply as they do in Minecraft.
     */
    public boolean m_230328_(LevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (StoredBlock stored : blocks) {
            BlockPos target = pos.m_7918_(stored.offset().m_123341_(), stored.offset().m_123342_(),
                    stored.offset().m_123343_());
            level.m_7731_(target, stored.state(), flags);
            if (stored.blockEntityData() != null) {
                BlockEntity blockEntity = level.m_7702_(target);
                if (blockEntity != null) {
                    blockEntity.m_142466_(stored.blockEntityData().m_6426_());
                    blockEntity.m_6596_();
                }
            }
        }
        return true;
    }
}
