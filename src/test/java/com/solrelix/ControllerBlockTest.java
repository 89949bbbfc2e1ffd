/*
 * JUnit tests for the four controller blocks, each run in a loaded game. Placed by a player, a
 * controller faces that player, answers a use with an incomplete-structure message until the
 * structure forms and then opens its own screen; with a redstone integrator module each rising
 * redstone edge toggles it, and a comparator reads a signal. Other tests check that a dropped
 * controller keeps an overload count of 3 and restores it when placed again, and that breaking an
 * active controller clears the block below and hurts a nearby player, while an idle one only
 * unlinks its port.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.*;

import com.solrelix.client.screen.CraftingConfiguratorScreen;
import com.solrelix.client.screen.GravityControllerScreen;
import com.solrelix.client.screen.PropertyCorrectorScreen;
import com.solrelix.client.screen.SeismicGeneratorScreen;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.util.IMultiblockMaster;
import com.solrelix.util.OverloadPersistence;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

// Job 5: the four controller blocks.
class ControllerBlockTest {
    private static final BlockPos CORE = new BlockPos(0, 100, 0);

    /** A plain redstone power source (a lever that is on), standing in for the player's redstone. */
    private static final Block POWER = new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override
        public boolean m_7899_(BlockState state) { return true; }

        @Override
        public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 15; }
    };

    /**
     * Screens are paired with controllers() by index, so both arrays have to keep the same order.
     */
    @Test
    void placedFacingPlayerOpensScreenWhenFormedAndTakesRedstoneAndComparator() {
        // A first load before the loop; each pass then loads again and uses that game's level and
        // player.
        ModLoader.load("solrelix");
        Class<?>[] screens = {GravityControllerScreen.class, CraftingConfiguratorScreen.class,
                PropertyCorrectorScreen.class, SeismicGeneratorScreen.class};
        for (int i = 0; i < 4; i++) {
            ModLoader.Loaded game = ModLoader.load("solrelix");
            ServerLevel level = game.level;
            Block block = controllers()[i];
            // build returns the port position; the core is then cleared so the player places the
            // controller there itself.
            BlockPos port = TestWorld.build(level, block, CORE, Direction.EAST);
            level.m_7731_(CORE, Blocks.f_50016_.m_49966_(), 3);
            game.player.m_146922_(90.0F); // looking west: the controller faces east
            place(game, new ItemStack(block));
            // The block's name is the failure message, so a failure shows which of the four
            // controllers it was.
            assertEquals(Direction.EAST, level.m_8055_(CORE).m_61143_(BlockStateProperties.f_61374_), block.toString());

            // Cleared so that message index 0 is the reply to this use.
            game.player.messages.clear();
            use(game);
            assertEquals(Component.m_237115_("message.solrelix.structure_incomplete").getString(),
                    game.player.messages.get(0).getString());
            assertNull(Minecraft.m_91087_().f_91080_);
            // After twelve ticks the second use has to open this controller's own screen.
            for (int t = 0; t < 12; t++) game.tick();
            use(game);
            assertInstanceOf(screens[i], Minecraft.m_91087_().f_91080_);
            // Closing the screen keeps the next pass's null check meaningful.
            Minecraft.m_91087_().m_91152_(null);

            BlockEntity be = level.m_7702_(CORE);
            // Energy through the port, then a powered block placed directly above the core.
            TestWorld.feed(level, port, 100);
            BlockPos lever = CORE.m_7918_(0, 1, 0);
            level.m_7731_(lever, POWER.m_49966_(), 3);
            // Without the integrator, power neither toggles the block nor gives a comparator
            // signal.
            assertFalse(active(be), "toggled without the integrator");
            assertEquals(0, comparator(level), "comparator without the integrator");
            level.m_7731_(lever, Blocks.f_50016_.m_49966_(), 3);

            // Block item-handler slot 2 receives the integrator; the power block is then placed
            // again to give a fresh rising edge.
            be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow()
                    .insertItem(2, new ItemStack(ModItems.MODULE_REDSTONE_INTEGRATOR.get()), false);
            level.m_7731_(lever, POWER.m_49966_(), 3);
            assertTrue(active(be), block + " not toggled on by redstone");
            assertTrue(level.m_8055_(CORE).m_61143_(BlockStateProperties.f_61448_));
            level.m_7731_(lever, Blocks.f_50016_.m_49966_(), 3);
            // Power going off leaves it active; only the next rising edge turns it off, so each
            // on-edge toggles once.
            assertTrue(active(be), "toggled when the power went off");
            level.m_7731_(lever, POWER.m_49966_(), 3);
            assertFalse(active(be), block + " not toggled off by redstone");
            int signal = comparator(level);
            // With 100 energy fed, the comparator reads strictly between 0 and 15.
            assertTrue(signal >= 1 && signal < 15, "comparator " + signal);
        }
    }

    /**
     * One game for all four controllers, so each pass has to clean up after itself.
     */
    @Test
    void dropKeepsOverloadsAndPlacingRestoresThem() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        // Stone under CORE gives the placement a surface to click on.
        game.level.m_7731_(CORE.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        for (Block block : controllers()) {
            game.level.m_7731_(CORE, block.m_49966_(), 3);
            ((IMultiblockMaster) game.level.m_7702_(CORE)).setOverloadCount(3);
            game.player.f_8941_.m_9280_(CORE);
            ItemStack drop = null;
            // The drop is found as an item entity holding this block's item among all loaded
            // entities.
            for (Entity e : game.level.m_8583_()) {
                if (e instanceof ItemEntity item && item.m_32055_().m_150930_(block.m_5456_())) drop = item.m_32055_();
            }
            assertNotNull(drop, block + " dropped nothing");
            assertEquals(3, OverloadPersistence.getStoredOverload(drop), block.toString());
            // Placing a copy of the drop has to bring back overload 3.
            place(game, drop.m_41777_());
            assertEquals(3, ((IMultiblockMaster) game.level.m_7702_(CORE)).getOverloadCount(), block.toString());
            // Core cleared and every item entity discarded, so the next controller starts on an
            // empty spot with no stale drops.
            game.level.m_7731_(CORE, Blocks.f_50016_.m_49966_(), 3);
            game.level.m_8583_().forEach(e -> { if (e instanceof ItemEntity) e.m_146870_(); });
        }
    }

    @Test
    void brokenWhileActiveExplodesButIdleDoesNot() {
        ModLoader.load("solrelix");
        // Idle first, then active, each controller in a freshly loaded game.
        for (boolean on : new boolean[] {false, true}) {
            for (Block block : controllers()) {
                ModLoader.Loaded game = ModLoader.load("solrelix");
                ServerLevel level = game.level;
                BlockPos port = TestWorld.form(game, block, CORE, Direction.NORTH);
                BlockEntity be = level.m_7702_(CORE);
                if (on) setActive(be);
                assertEquals(on, active(be), block.toString());
                // Player 3 blocks east of the core, near enough to take damage when an active
                // controller breaks.
                game.player.m_6034_(3.5, 100, 0.5);
                game.player.f_8941_.m_9280_(CORE);
                // The block below turns to air, and the player loses health, exactly when the
                // controller was active.
                assertEquals(on, level.m_8055_(CORE.m_7495_()).m_60795_(), block + " structure below");
                assertEquals(on, game.player.m_21223_() < game.player.m_21233_(), block + " player hurt");
                if (!on) {
                    // An idle break unlinks the port: feeding it accepts 0 energy and it is no
                    // longer hidden.
                    assertEquals(0, TestWorld.feed(level, port, 100), block + ": port still linked");
                    assertEquals(Boolean.FALSE, StructureTest.hidden(level, port), block + ": port still hidden");
                }
            }
        }
    }

    /**
     * Fixed order shared with the screens array in the first test.
     */
    private static Block[] controllers() {
        return new Block[] {ModBlocks.GRAVITY_CONTROLLER.get(), ModBlocks.CRAFTING_CONFIGURATOR.get(),
                ModBlocks.PROPERTY_CORRECTOR.get(), ModBlocks.SEISMIC_GENERATOR.get()};
    }

    /** The player places the stack on top of the block below CORE. */
    private static void place(ModLoader.Loaded game, ItemStack stack) {
        game.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        BlockPos below = CORE.m_7495_();
        // Hit point is the top-face centre of the block below (centre plus 0.5 up), so the
        // controller goes into CORE.
        stack.m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(below).m_82520_(0, 0.5, 0), Direction.UP, below, false)));
    }

    /** The player right-clicks the controller. */
    private static void use(ModLoader.Loaded game) {
        game.level.m_8055_(CORE).m_60664_(game.level, game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(CORE), Direction.UP, CORE, false));
    }

    /**
     * Comparator signal asked directly of the block at CORE.
     */
    private static int comparator(ServerLevel level) {
        BlockState state = level.m_8055_(CORE);
        return state.m_60734_().m_6782_(state, level, CORE);
    }

    /**
     * Reflection on the runtime class finds a public isActive() on any of the four block entity
     * types; a missing method becomes IllegalStateException.
     */
    private static boolean active(BlockEntity be) {
        try {
            return (Boolean) be.getClass().getMethod("isActive").invoke(be);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Same lookup for setActive(boolean), always called with true.
     */
    private static void setActive(BlockEntity be) {
        try {
            be.getClass().getMethod("setActive", boolean.class).invoke(be, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
