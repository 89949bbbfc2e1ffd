/*
 * Builds each of the four controllers in a fresh world and checks the full cycle: formation,
 * hidden parts, energy fed through the Singularity Port, breakdown when a part is removed, and the
 * cooldown after rebuilding. A second test checks which blocks the pattern check rejects or
 * tolerates. Controller state is read through TestWorld's reflection helpers, and tick counts give
 * the controller time to revalidate after each change.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.*;

import com.solrelix.init.ModBlocks;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

// Jobs 3 and 4: each controller validates its pattern with the Singularity Port, hides/shows its parts,
// links/unlinks the port, and the port feeds it Forge energy.
class StructureTest {
    /**
     * At y 100 there is room for parts below the controller, such as the rotor one layer down.
     */
    private static final BlockPos CORE = new BlockPos(0, 100, 0);

    @Test
    void eachControllerFormsLinksFeedsAndFallsApart() {
        ModLoader.load("solrelix");
        // Facings pair with controllers by index, so each controller is tested in one facing.
        Direction[] facings = {Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};
        Block[] controllers = {ModBlocks.GRAVITY_CONTROLLER.get(), ModBlocks.CRAFTING_CONFIGURATOR.get(),
                ModBlocks.PROPERTY_CORRECTOR.get(), ModBlocks.SEISMIC_GENERATOR.get()};
        for (int i = 0; i < controllers.length; i++) {
            ModLoader.Loaded game = ModLoader.load("solrelix");
            ServerLevel level = game.level;
            BlockPos port = TestWorld.build(level, controllers[i], CORE, facings[i]);
            BlockEntity be = level.m_7702_(CORE);
            String name = controllers[i] + " " + facings[i];
            // Before any tick the port is unlinked and must accept nothing.
            assertEquals(0, TestWorld.feed(level, port, 100), name + ": unlinked port takes energy");

            tick(game, 12);
            assertTrue(TestWorld.formed(be), name);
            Map<BlockPos, Block> parts = TestWorld.parts(be);
            // A part without a hidden property gives null and passes; only an explicit false
            // fails.
            parts.keySet().forEach(p -> assertNotEquals(Boolean.FALSE, hidden(level, p), name + " part shown at " + p));
            int taken = TestWorld.feed(level, port, 100);
            assertEquals(100, taken, name);
            assertEquals(100, TestWorld.energy(be), name);

            // The port is excluded so the port stays in place to test unlinking; orElseThrow fails
            // on a pattern with no other part.
            BlockPos broken = parts.keySet().stream().filter(p -> !p.equals(port)).findFirst().orElseThrow();
            level.m_7731_(broken, Blocks.f_50016_.m_49966_(), 3);
            tick(game, 15);
            assertFalse(TestWorld.formed(be), name);
            assertEquals(Boolean.FALSE, hidden(level, port), name);
            // Breaking the structure must empty the controller's stored energy.
            assertEquals(0, TestWorld.energy(be), name);
            assertEquals(0, TestWorld.feed(level, port, 100), name + ": port still linked");

            // rebuilt: no energy during the 100-tick cooldown, then only a trickle until restarted
            level.m_7731_(broken, parts.get(broken).m_49966_(), 3);
            tick(game, 12);
            assertTrue(TestWorld.formed(be), name);
            // The 12 ticks revalidate the structure, but the 100-tick cooldown still blocks input.
            assertEquals(0, TestWorld.feed(level, port, 100), name + " during cooldown");
            tick(game, 100);
            // After the cooldown, only 10 of the 100 offered units are accepted until a restart.
            assertEquals(10, TestWorld.feed(level, port, 100), name + " after emergency shutdown");
        }
    }

    @Test
    void patternRejectsWrongPartsAndForeignBlocksButAllowsRedstone() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        Block rotor = ModBlocks.RESONANCE_ROTOR.get();
        TestWorld.build(level, ModBlocks.GRAVITY_CONTROLLER.get(), CORE, Direction.NORTH);
        BlockEntity be = level.m_7702_(CORE);
        // facing north: right = +x, back = +z; (0,-1,3) is a rotor, (1,0,0) a gap in the envelope
        BlockPos rotorPos = CORE.m_7918_(0, -1, 3);
        assertSame(rotor, level.m_8055_(rotorPos).m_60734_());
        // A chassis placed where the rotor belongs must break the pattern.
        level.m_7731_(rotorPos, ModBlocks.STRUCTURAL_CHASSIS.get().m_49966_(), 3);
        tick(game, 24);
        assertFalse(TestWorld.formed(be), "wrong part accepted");

        level.m_7731_(rotorPos, rotor.m_49966_(), 3);
        BlockPos gap = CORE.m_7918_(1, 0, 0);
        // A block that is not in the pattern, placed in an envelope gap, must also break it.
        level.m_7731_(gap, Blocks.f_50069_.m_49966_(), 3);
        tick(game, 24);
        assertFalse(TestWorld.formed(be), "foreign block inside the structure accepted");

        level.m_7731_(gap, Blocks.f_50088_.m_49966_(), 3);
        tick(game, 12);
        assertTrue(TestWorld.formed(be), "redstone wire in a gap rejected");
    }

    static Boolean hidden(ServerLevel level, BlockPos pos) {
        var state = level.m_8055_(pos);
        // Null means the block has no property named hidden, distinct from an explicit false.
        return state.m_60734_().m_49965_().m_61081_("hidden") instanceof BooleanProperty p ? state.m_61143_(p) : null;
    }

    static void tick(ModLoader.Loaded game, int n) {
        for (int i = 0; i < n; i++) game.tick();
    }
}
