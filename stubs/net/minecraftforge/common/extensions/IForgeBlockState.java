// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.common.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

// Forge's per-state hooks; each asks the state's block.
public interface IForgeBlockState {
    private BlockState self() {
        return (BlockState) this;
    }

    default float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) {
        return self().m_60734_().getExplosionResistance(self(), level, pos, explosion);
    }

    default int getFlammability(BlockGetter level, BlockPos pos, Direction face) {
        return self().m_60734_().getFlammability(self(), level, pos, face);
    }

    default int getFireSpreadSpeed(BlockGetter level, BlockPos pos, Direction face) {
        return self().m_60734_().getFireSpreadSpeed(self(), level, pos, face);
    }

    default float getFriction(LevelReader level, BlockPos pos, Entity entity) {
        return self().m_60734_().getFriction(self(), level, pos, entity);
    }

    default int getLightEmission(BlockGetter level, BlockPos pos) {
        return self().m_60734_().getLightEmission(self(), level, pos);
    }

    default SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
        return self().m_60734_().getSoundType(self(), level, pos, entity);
    }
}
