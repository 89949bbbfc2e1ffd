/*
 * Drives the quantum marker item in a freshly loaded game and checks the points stored in its
 * stack and the last chat message the player received. Each test calls start first, so it gets its
 * own game and a marker held in the main hand. Block uses go through use, which turns the shift
 * flag on for that one use only. Uses in the air call the stack directly, with the player's shift
 * state set beforehand.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solrelix.init.ModItems;
import com.solrelix.item.QuantumMarkerItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class QuantumMarkerTest {
    /**
     * Two distinct corners; B's coordinates are the ones printed in the expected "Point B set at
     * 7, 2, -1" message.
     */
    static final BlockPos A = new BlockPos(3, 1, 4);
    static final BlockPos B = new BlockPos(7, 2, -1);

    ModLoader.Loaded game;
    ItemStack marker;

    // Job 13: the marker is locked until the player has the exclusion_zone criterion, then selects A and (sneaking) B.
    @Test
    void markerSelectsZoneOnceExclusionZoneIsKnown() {
        start();
        use(A, false);
        assertNull(QuantumMarkerItem.getPointA(marker));
        assertEquals("You don't know how to use this device yet", lastMessage());

        unlock();
        use(A, false);
        use(B, true);
        assertEquals(A, QuantumMarkerItem.getPointA(marker));
        assertEquals(B, QuantumMarkerItem.getPointB(marker));
        assertEquals("Point B set at 7, 2, -1", lastMessage());
    }

    // Setting A again drops B; shift-use in the air resets both points, plain use in the air keeps them.
    @Test
    void newPointAClearsBAndShiftUseInAirResets() {
        start();
        unlock();
        use(A, false);
        use(B, true);
        // A plain use on B after both points exist starts a new selection: B becomes point A and
        // point B is cleared.
        use(B, false);
        assertEquals(B, QuantumMarkerItem.getPointA(marker));
        assertNull(QuantumMarkerItem.getPointB(marker));

        use(A, true);
        // A use in the air with the shift flag off must leave both points as they are.
        marker.m_41682_(game.level, game.player, InteractionHand.MAIN_HAND);
        assertEquals(B, QuantumMarkerItem.getPointA(marker));
        assertEquals(A, QuantumMarkerItem.getPointB(marker));
        game.player.m_20260_(true);
        marker.m_41682_(game.level, game.player, InteractionHand.MAIN_HAND);
        assertNull(QuantumMarkerItem.getPointA(marker));
        assertNull(QuantumMarkerItem.getPointB(marker));
        assertEquals("Quantum Marker points reset", lastMessage());
    }

    private void start() {
        game = ModLoader.load("solrelix");
        marker = new ItemStack(ModItems.QUANTUM_MARKER.get());
        game.player.m_21008_(InteractionHand.MAIN_HAND, marker);
    }

    // The exclusion_zone criterion (a long boat fall, CriteriaTest) granted as the game would.
    private void unlock() {
        // Looks up solrelix:exclusion_zone through the server and awards this player the criterion
        // of the same name, which the first test shows the marker needs before it accepts points.
        game.player.m_8960_().m_135988_(game.player.m_20194_().m_129889_().m_136041_(
                new ResourceLocation("solrelix", "exclusion_zone")), "exclusion_zone");
    }

    private void use(BlockPos pos, boolean shift) {
        game.player.m_20260_(shift);
        // Aims at the centre of pos on its top face; the shift flag is set back off afterwards so
        // later uses start unshifted.
        marker.m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
        game.player.m_20260_(false);
    }

    private String lastMessage() {
        // At least one message must have arrived, since the entry at size minus one is read.
        return game.player.messages.get(game.player.messages.size() - 1).getString();
    }
}
