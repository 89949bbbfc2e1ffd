/*
 * Tests a multiblock Gravity Controller end to end through its screen. Most tests form and charge
 * the structure, open its screen, click a Quantum Marker into menu slot 0 to set the zone, and
 * then press screen buttons by their labels. They check the block entity, the client menu's synced
 * values, entity motion and flags exposed through IGravityAffected, fall damage, and packets
 * reaching the client level. The helpers must run in order: form ticks the structure complete
 * before charge feeds its port, and open must show a screen before put, press or type act on it.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.util.Random;

import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModCriteriaTriggers;
import com.solrelix.init.ModItems;
import com.solrelix.menu.GravityControllerMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SyncBlockEntityGravityPacket;
import com.solrelix.network.SyncGravityVectorPacket;
import com.solrelix.network.SyncPointGravityPacket;
import com.solrelix.util.IGravityAffected;
import com.solrelix.util.OverloadExplosionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Job 6: the Gravity Controller's zone, modes, energy cost, client sync and fall damage (and issue 11's mixin check). */
class GravityControllerTest {
    /**
     * Core position of the controller in every test here, including the client packet test.
     */
    static final BlockPos CORE = new BlockPos(0, 64, 0);
    /** A 1x7x1 column zone, far enough from the controller that the player at its screen is outside the zone's reach. */
    static final BlockPos ZONE_A = new BlockPos(40, 64, 0), ZONE_B = new BlockPos(40, 70, 0);

    @Test
    void massModeScalesGravityFallDamageAndEnergyCost() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        GravityControllerBlockEntity be = controller(game, CORE);
        GravityControllerMenu shown = open(game, CORE);
        // Ten presses of + bring the multiplier to the 2.0 asserted below. Pressing OFF starts the
        // controller here, and the same label stops it later in the test.
        put(game, 0, marker(game, ZONE_A, ZONE_B));
        for (int i = 0; i < 10; i++) press("+");
        press("OFF");
        // One tick applies the presses on the server and syncs them to the client menu before both
        // are read.
        game.tick();
        assertTrue(be.isActive());
        assertEquals(2.0f, be.getGravityMultiplier(), 1e-4);
        assertEquals(2.0f, shown.getGravityMultiplier(), 1e-4);

        int before = be.getEnergyStorage().getEnergyStored();
        game.tick();
        // 7 blocks * 10 FE * (1 + 2 * |2 - 1|), shown on the screen too
        assertEquals(210, before - be.getEnergyStorage().getEnergyStored());
        // For example, 7 * 10 * 3 = 210 FE per tick. Two ticks at that cost give the 420 drop
        // checked next.
        assertEquals(210, shown.getEnergyCost());
        game.tick();
        assertEquals(before - 420, shown.getEnergyStored());
        assertEquals(GravityControllerBlockEntity.CAPACITY, shown.getMaxEnergyStored());

        // Both players fall 6 blocks, from y 70 onto the block top at 64. One is in the zone
        // column at x 40, the other at x 100, far outside it.
        ServerPlayer inZone = drop(game, "InZone", 40.5, 70, 0.5);
        ServerPlayer outside = drop(game, "Outside", 100.5, 70, 0.5);
        for (int i = 0; i < 40; i++) game.tick();
        assertEquals(64.0, inZone.m_20186_(), 1e-6);
        // Health starts at 20, so the lost health is 20 minus the current health.
        float lostOutside = 20 - outside.m_21223_(), lostInZone = 20 - inZone.m_21223_();
        assertTrue(lostOutside > 0, "a 6-block fall hurts");
        assertTrue(lostInZone > lostOutside + 3, "double gravity doubles the fall: " + lostInZone + " vs " + lostOutside);

        // With zero gravity, a player placed at y 68 inside the column must hold still. Stopping
        // the controller afterwards must let it fall below 67 within 10 ticks.
        press("0 G");
        ServerPlayer floating = drop(game, "Floating", 40.5, 68, 0.5);
        for (int i = 0; i < 10; i++) game.tick();
        assertEquals(68.0, floating.m_20186_(), 1e-6, "zero gravity holds a player in the zone");
        press("OFF");
        for (int i = 0; i < 10; i++) game.tick();
        assertTrue(floating.m_20186_() < 67, "it falls again once the controller stops");
    }

    @Test
    void vectorModePushesEntitiesThroughTheMixinUntilStopped() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        controller(game, CORE);
        open(game, CORE);
        put(game, 0, marker(game, ZONE_A, ZONE_B));
        // Switches the mode away from Mass and picks the upward vector before starting. The item
        // is then spawned at rest at y 65, inside the zone.
        press("Mass");
        press("↑");
        press("OFF");
        ItemEntity item = new ItemEntity(game.level, 40.5, 65, 0.5, new ItemStack(Items.f_42517_));
        item.m_20256_(Vec3.f_82478_);
        game.level.m_7967_(item);
        game.tick();
        game.tick();
        double vy = item.m_20184_().f_82480_;
        // Two ticks pass before vy is sampled, and only the next tick's change is checked.
        // Starting from vy = 0, for example, the new value is (0 + 0.08 - 0.04) * 0.98 = 0.0392.
        game.tick();
        // the woven Entity.tick adds the controller's 0.08 upward pull before the item's own 0.04 fall
        assertEquals((vy + 0.08 - 0.04) * 0.98, item.m_20184_().f_82480_, 1e-9);
        assertTrue(item.m_20184_().f_82480_ > 0, "the item rises in an upward field");

        press("OFF");
        // One tick passes after stopping before sampling, so the checked tick has no field in it.
        game.tick();
        vy = item.m_20184_().f_82480_;
        game.tick();
        assertEquals((vy - 0.04) * 0.98, item.m_20184_().f_82480_, 1e-9, "plain item gravity once stopped");
    }

    @Test
    void attractionPullsThenPushesAroundTheZoneCentre() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        controller(game, CORE);
        open(game, CORE);
        put(game, 0, marker(game, ZONE_A, ZONE_B));
        // press compares labels exactly, so Off and OFF are different buttons. The first Off press
        // sets the pull, and the second press below switches it to a push.
        press("Off");
        press("OFF");
        // The item starts 8 blocks east of the column (x 48.5 against 40.5), near its mid-height.
        // A pull therefore shows as negative x motion.
        ItemEntity item = new ItemEntity(game.level, 48.5, 67.5, 0.5, new ItemStack(Items.f_42517_));
        item.m_20256_(Vec3.f_82478_);
        game.level.m_7967_(item);
        for (int i = 0; i < 5; i++) game.tick();
        assertTrue(item.m_20184_().f_82479_ < 0, "pulled towards the zone");
        press("Off");
        for (int i = 0; i < 10; i++) game.tick();
        assertTrue(item.m_20184_().f_82479_ > 0, "pushed away from the zone");
        assertTrue(((IGravityAffected) item).solrelix$isPushGravity());
    }

    // The pull ends on the server too, with no player near to be told, when the item leaves the zone and when the
    // controller runs out of energy.
    @Test
    void attractionEndsWhenTheControllerRunsDry() throws ReflectiveOperationException {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        GravityControllerBlockEntity be = form(game, CORE);
        // Only 1000 FE is stored, so the controller can run dry within the 20 ticks at the end.
        charge(game, CORE, 1000);
        open(game, CORE);
        put(game, 0, marker(game, ZONE_A, ZONE_B));
        press("Off");
        press("OFF");
        ItemEntity item = new ItemEntity(game.level, 48.5, 67.5, 0.5, new ItemStack(Items.f_42517_));
        game.level.m_7967_(item);
        game.tick();
        assertTrue(((IGravityAffected) item).solrelix$isPointGravity());

        // Sends the player into a separate new ServerLevel, so no player is near the item.
        // game.level still holds the controller and the item.
        game.player.m_8999_(new ServerLevel(), 0.5, 64, 0.5, 0, 0);
        // Moving the item to y 5, far below the zone, and then back shows the point-gravity flag
        // clearing and setting again on the server alone.
        item.m_6034_(0.5, 5, 0.5);
        game.tick();
        assertFalse(((IGravityAffected) item).solrelix$isPointGravity(), "no pull after leaving the zone");
        item.m_6034_(48.5, 67.5, 0.5);
        game.tick();
        assertTrue(((IGravityAffected) item).solrelix$isPointGravity());
        // The overload manager's Random is private and static, so it is reached by reflection and
        // reseeded to make the roll repeat each run.
        Field random = OverloadExplosionManager.class.getDeclaredField("RANDOM");
        random.setAccessible(true);
        ((Random) random.get(null)).setSeed(0); // the 5% overload blast roll misses
        for (int i = 0; i < 20; i++) game.tick();
        assertFalse(be.isActive(), "shut down when the energy ran out");
        assertFalse(((IGravityAffected) item).solrelix$isPointGravity(), "no pull after the shutdown");
    }

    @Test
    void gravityPacketsReachTheClient() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        // A bare controller block is placed, with no structure, because only its block entity at
        // CORE is read, on the client side.
        game.level.m_7731_(CORE, ModBlocks.GRAVITY_CONTROLLER.get().m_49966_(), 3);
        ItemEntity item = new ItemEntity(game.level, 5, 64, 5, new ItemStack(Items.f_42517_));
        game.level.m_7967_(item);
        int id = item.m_19879_();
        // This is the client level's copy of the same entity id. Each packet below is sent from
        // the server and then read back through this handle.
        IGravityAffected seen = (IGravityAffected) game.clientLevel.m_6815_(id);

        toClient(new SyncPointGravityPacket(id, new Vec3(1, 2, 3), 0.5, true, true));
        assertTrue(seen.solrelix$isPointGravity());
        assertEquals(new Vec3(1, 2, 3), seen.solrelix$getGravityCenter());
        assertEquals(0.5, seen.solrelix$getPointGravityForce());
        assertTrue(seen.solrelix$isPushGravity());
        toClient(new SyncPointGravityPacket(id, Vec3.f_82478_, 0, false, false));
        assertFalse(seen.solrelix$isPointGravity());

        toClient(new SyncGravityVectorPacket(id, new Vec3(0.1, 0.2, 0.3), true));
        assertEquals(new Vec3(0.1, 0.2, 0.3), seen.solrelix$getCustomGravityVec());
        // A vector packet with false clears the custom vector to zero. The vector's y, 0.5, is
        // stored as the client item multiplier instead.
        toClient(new SyncGravityVectorPacket(id, new Vec3(0, 0.5, 0), false));
        assertEquals(Vec3.f_82478_, seen.solrelix$getCustomGravityVec());
        assertEquals(0.5, seen.solrelix$getClientItemMultiplier());

        toClient(new SyncBlockEntityGravityPacket(CORE, 3.5f, true));
        GravityControllerBlockEntity client = (GravityControllerBlockEntity) game.clientLevel.m_7702_(CORE);
        assertEquals(3.5f, client.getGravityMultiplier());
        assertTrue(client.isVectorMode());
    }

    // ---- helpers (also used by ModulesTest) ----

    /** Forms a Gravity Controller facing north at core, fills it through its port, and floats the player beside it. */
    static GravityControllerBlockEntity controller(ModLoader.Loaded game, BlockPos core) {
        // Charging needs the finished structure, so form runs first.
        GravityControllerBlockEntity be = form(game, core);
        charge(game, core, GravityControllerBlockEntity.CAPACITY);
        return be;
    }

    static GravityControllerBlockEntity form(ModLoader.Loaded game, BlockPos core) {
        // Builds the pattern facing north, then ticks 13 times until the structure check passes.
        // The player is set flying 3 blocks above and 3 blocks north (z - 3) of the core, so it
        // stays there beside the screen.
        TestWorld.build(level(game), ModBlocks.GRAVITY_CONTROLLER.get(), core, Direction.NORTH);
        GravityControllerBlockEntity be = (GravityControllerBlockEntity) level(game).m_7702_(core);
        for (int i = 0; i < 13; i++) tick(game);
        assertTrue(be.isStructureComplete());
        game.player.m_150110_().f_35935_ = true;
        game.player.m_6034_(core.m_123341_() + 0.5, core.m_123342_() + 3, core.m_123343_() - 3);
        return be;
    }

    static void charge(ModLoader.Loaded game, BlockPos core, int amount) {
        GravityControllerBlockEntity be = (GravityControllerBlockEntity) level(game).m_7702_(core);
        // The port is the first PATTERN entry, placed relative to a north-facing core. Feeding
        // goes in chunks of at most 500, so 1000 takes two feeds. It stops early once the port
        // accepts nothing.
        BlockPos port = be.getRelativePos(core, Direction.NORTH, GravityControllerBlockEntity.PATTERN.get(0));
        for (int fed = 0; fed < amount; ) {
            int took = TestWorld.feed(level(game), port, Math.min(500, amount - fed));
            if (took == 0) break;
            fed += took;
        }
    }

    /** The level the player is in (the game's, unless a test moved the player). */
    static ServerLevel level(ModLoader.Loaded game) {
        return (ServerLevel) game.player.m_9236_();
    }

    static void tick(ModLoader.Loaded game) {
        // Ticks the player's level with an always-true time supplier, then the client. Server
        // changes and the packets they send are both handled within one call.
        level(game).m_8793_(() -> true);
        Minecraft.m_91087_().m_91398_();
    }

    /** A Quantum Marker set, as the player does, to point A (use) and point B (sneak + use). */
    static ItemStack marker(ModLoader.Loaded game, BlockPos a, BlockPos b) {
        // Fires the EXCLUSION_ZONE trigger, then uses the marker on a, sneaks and uses it on b,
        // and clears the hand. The set marker then exists only as the returned stack.
        ModCriteriaTriggers.EXCLUSION_ZONE.trigger(game.player);
        ItemStack marker = new ItemStack(ModItems.QUANTUM_MARKER.get());
        game.player.m_21008_(InteractionHand.MAIN_HAND, marker);
        marker.m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND, hit(a)));
        game.player.m_20260_(true);
        marker.m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND, hit(b)));
        game.player.m_20260_(false);
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return marker;
    }

    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
    }

    /** Right-clicks the controller; returns the client menu of the screen it opened. */
    static GravityControllerMenu open(ModLoader.Loaded game, BlockPos core) {
        // Uses the block state at core as a right-click would. Success is judged by a screen being
        // open, and the menu is read from the client player's container.
        level(game).m_8055_(core).m_60664_(level(game), game.player, InteractionHand.MAIN_HAND, hit(core));
        assertNotNull(Minecraft.m_91087_().f_91080_, "screen opened");
        return (GravityControllerMenu) Minecraft.m_91087_().f_91074_.f_36096_;
    }

    /** Clicks the stack from hotbar slot 0 (menu slot 34) into a slot of the open menu; returns what came out. */
    static ItemStack put(ModLoader.Loaded game, int slot, ItemStack stack) {
        game.player.m_150109_().m_6836_(0, stack);
        // Three PICKUP clicks lift the stack from menu slot 34, drop it into the target slot, and
        // put whatever was there back in slot 34.
        for (int click : new int[] {34, slot, 34}) game.player.f_36096_.m_150399_(click, 0, ClickType.PICKUP, game.player);
        return game.player.m_150109_().m_8020_(0);
    }

    /** Presses the first visible button of the open screen with this label. */
    static void press(String label) {
        for (AbstractWidget w : Minecraft.m_91087_().f_91080_.m_6702_()) {
            // Hidden buttons are skipped, and the first visible button with an exactly equal label
            // is pressed.
            if (w instanceof Button button && w.f_93624_ && w.m_6035_().getString().equals(label)) {
                button.m_5691_();
                return;
            }
        }
        fail("no button " + label);
    }

    static void type(String label, String text) {
        for (AbstractWidget w : Minecraft.m_91087_().f_91080_.m_6702_()) {
            // Unlike press, this does not check visibility. The first edit box whose message
            // equals label receives the text.
            if (w instanceof EditBox box && w.m_6035_().getString().equals(label)) {
                box.m_94144_(text);
                return;
            }
        }
        fail("no text box " + label);
    }

    /** A second player dropped at (x, y, z) above a stone block at y 63. */
    static ServerPlayer drop(ModLoader.Loaded game, String name, double x, double y, double z) {
        // The block goes at y 63 under the player's x and z, so a drop from y 70 lands on y 64.
        game.level.m_7731_(BlockPos.m_274561_(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        ServerPlayer p = new ServerPlayer(game.level, name);
        p.m_6034_(x, y, z);
        game.level.m_7967_(p);
        return p;
    }

    static void toClient(Object packet) {
        // Sends to all clients on the mod channel. Each test asserts the client-side effect right
        // after the call, so delivery must already have happened.
        ModMessages.INSTANCE.send(PacketDistributor.ALL.noArg(), packet);
    }
}
