// Test helper: builds any of the four controllers' formed multiblocks (with the Singularity Port) and feeds Forge energy through the port.
package com.solrelix;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.solrelix.energy.ModEnergyStorage;
import com.solrelix.init.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.ModLoader;

public final class TestWorld {
    private TestWorld() {}

    /** The pattern of the controller at this position: each part's world position and its expected block. */
    public static Map<BlockPos, Block> parts(BlockEntity controller) {
        Map<BlockPos, Block> out = new LinkedHashMap<>();
        // The facing is read from the placed state, so the controller must already be in the
        // world.
        Direction facing = controller.m_58900_().m_61143_(BlockStateProperties.f_61374_);
        try {
            for (Object part : (List<?>) controller.getClass().getField("PATTERN").get(null)) {
                // getMethod matches the part's exact runtime class, so getRelativePos must declare
                // that type, not a supertype.
                Method rel = controller.getClass().getMethod("getRelativePos", BlockPos.class, Direction.class, part.getClass());
                Block block = (Block) part.getClass().getMethod("expectedBlock").invoke(part);
                out.put((BlockPos) rel.invoke(controller, controller.m_58899_(), facing, part), block);
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked; a renamed member surfaces here.
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Places the controller (facing) at core and every part of its pattern; returns the Singularity Port's position. */
    public static BlockPos build(Level level, Block controller, BlockPos core, Direction facing) {
        // The controller goes in first: parts needs its block entity and facing. Flags 3 update
        // neighbours and notify clients.
        level.m_7731_(core, controller.m_49966_().m_61124_(BlockStateProperties.f_61374_, facing), 3);
        BlockPos port = null;
        for (Map.Entry<BlockPos, Block> e : parts(level.m_7702_(core)).entrySet()) {
            level.m_7731_(e.getKey(), e.getValue().m_49966_(), 3);
            // If the pattern lists several ports the last one wins; with none, build returns null.
            if (e.getValue() == ModBlocks.SINGULARITY_PORT.get()) port = e.getKey();
        }
        return port;
    }

    /** build, then ticks the world until the controller has validated its structure (at most 60 ticks). */
    public static BlockPos form(ModLoader.Loaded game, Block controller, BlockPos core, Direction facing) {
        BlockPos port = build(game.level, controller, core, facing);
        // Gives up silently after 60 ticks; callers must check formed themselves.
        for (int i = 0; i < 60 && !formed(game.level.m_7702_(core)); i++) game.tick();
        return port;
    }

    /** Whether the controller block entity reports its structure complete. */
    public static boolean formed(BlockEntity controller) {
        try {
            return (Boolean) controller.getClass().getMethod("isStructureComplete").invoke(controller);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller's stored energy (its getEnergyStorage()). */
    public static int energy(BlockEntity controller) {
        try {
            return ((ModEnergyStorage) controller.getClass().getMethod("getEnergyStorage").invoke(controller)).getEnergyStored();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pushes energy into the port through its Forge energy capability; returns what it accepted. */
    public static int feed(Level level, BlockPos port, int amount) {
        // Queried with a null side; without the capability nothing is accepted and 0 comes back.
        // false means a real transfer, not a simulation.
        return level.m_7702_(port).getCapability(ForgeCapabilities.ENERGY, null).resolve()
                .map(e -> e.receiveEnergy(amount, false)).orElse(0);
    }
}
