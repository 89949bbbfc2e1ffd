/*
 * Checks the Seismic Generator's pulse modes, zone choice and settings packet, each test in a
 * freshly loaded game. A test forms the structure at CORE with formedWithEnergy and puts items
 * into item handler slots. It then places blocks, opens the screen and changes settings through
 * send, which posts a SetSeismicConfigPacket aimed at CORE. Pulses start when press hits the
 * button carrying the "off" status label. The tests then count ticks and compare stored energy and
 * block states. Energy figures are the zone's block count times 90, except the flat pulse, whose
 * cost adds 300 and 200.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.menu.SeismicGeneratorMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SeismicConfigType;
import com.solrelix.network.SetSeismicConfigPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** Job 10: the Seismic Generator's pulse modes, zone selection and settings packet. */
class SeismicGeneratorTest {
    /**
     * Generator core targeted by send and open; the structure's chassis fills the block below it.
     */
    static final BlockPos CORE = new BlockPos(0, 10, 0);

    @Test
    void flatPulseThrowsTheMarkerZoneWithPotionAndCatalystOncePerInterval() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        SeismicGeneratorBlockEntity gen = formedWithEnergy(game, 20_000);
        // 3x2x3 marker zone east of the machine over a floor: stone layer, the player (screen open) on it
        insert(gen, 0, marker(new BlockPos(5, 10, 0), new BlockPos(7, 11, 2)));
        // Slot 0 holds the marker, slot 1 a potion and slot 7 the block that the thrown blocks
        // later land as.
        insert(gen, 1, PotionUtils.m_43552_(new ItemStack(Items.f_42739_), List.of(new MobEffectInstance(MobEffects.f_19596_, 600))));
        insert(gen, 7, new ItemStack(Blocks.f_50090_));
        // The fill at y 9 lies below the zone and must stay; inside the zone only the y 10 layer
        // is solid, and y 11 is air.
        fill(level, new BlockPos(5, 9, 0), new BlockPos(7, 9, 2), Blocks.f_50652_);
        fill(level, new BlockPos(5, 10, 0), new BlockPos(7, 10, 2), Blocks.f_50069_);
        AbstractContainerScreen<?> screen = open(game, CORE);
        send(SeismicConfigType.BOUNCE_HEIGHT, 1.2f);
        send(SeismicConfigType.PULSE_INTERVAL, 90);
        // The tick applies both packets and syncs the new estimate to the client menu.
        game.tick();
        // 3 x 2 x 3 = 18 zone blocks at 90 each is 1620; adding 300 and 200 makes one pulse cost
        // 2120.
        int cost = 18 * 90 + 300 + 200;
        assertEquals(cost, ((SeismicGeneratorMenu) screen.m_6262_()).getEstimatedPulseCost());

        // While idle, the status button shows the "off" label; pressing it switches the generator
        // on, as isActive confirms below.
        press(screen, "gui.solrelix.seismic.status.off");
        // The player is moved into the zone, onto the solid layer, after the press, so the pulse
        // on the next tick catches them.
        game.player.m_6034_(6.5, 11, 1.5);
        game.tick();
        assertTrue(gen.isActive());
        // One pulse: 20000 - 2120 = 17880.
        assertEquals(20_000 - cost, gen.getEnergyStorage().getEnergyStored());
        List<FallingBlockEntity> thrown = level.m_45976_(FallingBlockEntity.class, new AABB(4, 9, -1, 9, 14, 4));
        // Nine falling blocks, from the 3 x 3 solid layer at y 10; the search box reaches past the
        // zone on every side.
        assertEquals(9, thrown.size());
        // 1.2 was sent as the bounce height, so the vertical speed exceeds 1.0.
        assertTrue(thrown.get(0).m_20184_().f_82480_ > 1.0, "thrown at the bounce height set (default 0.8)");
        assertTrue(level.m_8055_(new BlockPos(6, 10, 1)).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(6, 9, 1)).m_60713_(Blocks.f_50652_), "below the zone");
        assertTrue(game.player.m_20186_() > 12.5, "the player in the zone is thrown 45 % higher");
        assertTrue(game.player.m_21023_(MobEffects.f_19596_), "and gets the potion's effect");

        // the thrown blocks land as the catalyst; the next pulse waits for the interval
        ticks(game, 89);
        // (6, 10, 1) now holds the block from slot 7 rather than air.
        assertTrue(level.m_8055_(new BlockPos(6, 10, 1)).m_60713_(Blocks.f_50090_));
        // 89 ticks after the first pulse the 90-tick interval has not run out, so energy is
        // unchanged; two more ticks cross it and take a second 2120.
        assertEquals(20_000 - cost, gen.getEnergyStorage().getEnergyStored());
        ticks(game, 2);
        assertEquals(20_000 - 2 * cost, gen.getEnergyStorage().getEnergyStored());
    }

    @Test
    void vortexSendsEntitiesAroundTheZoneCentreAndOutwardWithoutContainment() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        SeismicGeneratorBlockEntity gen = formedWithEnergy(game, 20_000);
        // The zone spans x 4..8 and z -2..2, which puts its centre at 6.5, 0.5 in x and z.
        insert(gen, 0, marker(new BlockPos(4, 10, -2), new BlockPos(8, 11, 2)));
        AbstractContainerScreen<?> screen = open(game, CORE);
        send(SeismicConfigType.BOUNCE_MODE, SeismicGeneratorBlockEntity.BOUNCE_MODE_VORTEX);
        send(SeismicConfigType.VORTEX_SPEED, 0.5f);
        send(SeismicConfigType.PULSE_INTERVAL, 10);
        press(screen, "gui.solrelix.seismic.status.off");
        // one block east of the centre (6.5, 0.5): the orbit runs south (+z)
        game.player.m_6034_(7.5, 10, 0.5);
        game.tick();
        Vec3 motion = game.player.m_20184_();
        // A sideways push: z speed above 0.3, no x component and some upward lift.
        assertTrue(motion.f_82481_ > 0.3 && Math.abs(motion.f_82479_) < 1e-6 && motion.f_82480_ > 0, motion.toString());

        send(SeismicConfigType.VORTEX_CONTAINMENT, 0);
        game.player.m_6034_(7.5, 10, 0.5);
        // The player is put back and their motion cleared, so the x speed read after the next
        // pulse comes from that pulse alone.
        game.player.m_20334_(0, 0, 0);
        // 11 ticks cover the 10-tick interval, so at least one more pulse lands.
        ticks(game, 11);
        assertTrue(game.player.m_20184_().f_82479_ > 0.1, "pushed outward: " + game.player.m_20184_());
    }

    @Test
    void layerZoneSparesTheStructureAndADirectionalWaveReachesFarShellsLater() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        SeismicGeneratorBlockEntity gen = formedWithEnergy(game, 20_000);
        // layer 1 block beyond the structure's envelope (x -3..3, z -1..6), one block high under the core
        BlockPos west = new BlockPos(-4, 9, 0), east = new BlockPos(4, 9, 0), above = new BlockPos(-4, 10, 0);
        fill(level, west, west, Blocks.f_50069_);
        fill(level, east, east, Blocks.f_50069_);
        fill(level, above, above, Blocks.f_50069_);
        AbstractContainerScreen<?> screen = open(game, CORE);
        // Pressing the label of the current zone choice switches from the marker zone to the
        // layer.
        press(screen, "gui.solrelix.seismic.zone.marker");
        send(SeismicConfigType.LAYER_WIDTH, 1);
        send(SeismicConfigType.LAYER_LENGTH, 1);
        send(SeismicConfigType.LAYER_HEIGHT, 1);
        send(SeismicConfigType.BOUNCE_MODE, SeismicGeneratorBlockEntity.BOUNCE_MODE_DIRECTIONAL);
        send(SeismicConfigType.WAVE_DIRECTION, Direction.WEST.ordinal());
        send(SeismicConfigType.WAVE_STEP_INTERVAL, 2);
        press(screen, "gui.solrelix.seismic.status.off");
        game.tick();
        // The layer is 9 x 10 blocks (x -4..4, z -2..7) and one high, so one pulse takes 90 x 90 =
        // 8100, leaving 11900.
        assertEquals(20_000 - 9 * 10 * 90, gen.getEnergyStorage().getEnergyStored());
        assertTrue(level.m_8055_(west).m_60795_(), "the west edge goes at once");
        assertTrue(level.m_8055_(east).m_60713_(Blocks.f_50069_), "the east edge waits for its shell");
        assertTrue(level.m_8055_(above).m_60713_(Blocks.f_50069_), "above the layer");
        // Twenty ticks give the wave, stepping every 2 ticks, time to reach the east shell.
        for (int i = 0; i < 20; i++) game.tick();
        assertTrue(level.m_8055_(east).m_60795_());
        // Only the west and east blocks were thrown; the block above the 1-high layer stays.
        assertEquals(2, level.m_45976_(FallingBlockEntity.class, new AABB(-10, 0, -10, 10, 40, 10)).size());
        // The chassis under the core lies inside the layer's footprint, yet it stays and the
        // structure remains complete.
        assertTrue(level.m_8055_(new BlockPos(0, 9, 0)).m_60713_(ModBlocks.STRUCTURAL_CHASSIS.get()));
        assertTrue(gen.isStructureComplete());
    }

    @Test
    void resonanceTectonicShiftDensityInversionAndEchoRewriteTheZone() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        SeismicGeneratorBlockEntity gen = formedWithEnergy(game, 20_000);
        insert(gen, 0, marker(new BlockPos(5, 10, 0), new BlockPos(9, 10, 0)));
        // Only p5 is solid; the other four blocks of the 5-block zone are air.
        BlockPos p5 = new BlockPos(5, 10, 0), p7 = new BlockPos(7, 10, 0);
        fill(level, p5, p5, Blocks.f_50069_);
        AbstractContainerScreen<?> screen = open(game, CORE);
        send(SeismicConfigType.PULSE_INTERVAL, 4);
        send(SeismicConfigType.BOUNCE_MODE, SeismicGeneratorBlockEntity.BOUNCE_MODE_RESONANCE);
        send(SeismicConfigType.RESONANCE_HITS, 2);
        press(screen, "gui.solrelix.seismic.status.off");
        game.tick();
        // One pulse gives one hit, and RESONANCE_HITS of 2 needs a second before the block
        // changes.
        assertTrue(level.m_8055_(p5).m_60713_(Blocks.f_50069_), "one hit of two");
        ticks(game, 5);
        assertTrue(level.m_8055_(p5).m_60713_(Blocks.f_50652_), "stone -> cobblestone after two hits");

        send(SeismicConfigType.BOUNCE_MODE, SeismicGeneratorBlockEntity.BOUNCE_MODE_TECTONIC_SHIFT);
        send(SeismicConfigType.WAVE_DIRECTION, Direction.EAST.ordinal());
        send(SeismicConfigType.TECTONIC_DISTANCE, 2);
        ticks(game, 6);
        assertTrue(level.m_8055_(p5).m_60795_());
        // TECTONIC_DISTANCE 2 toward the east moves the block from x 5 to x 7.
        assertTrue(level.m_8055_(p7).m_60713_(Blocks.f_50652_), "moved 2 east");

        send(SeismicConfigType.BOUNCE_MODE, SeismicGeneratorBlockEntity.BOUNCE_MODE_DENSITY_INVERSION);
        ticks(game, 5);
        // The inversion fills the empty p5 and empties the solid p7.
        assertTrue(level.m_8055_(p5).m_60713_(Blocks.f_50069_), "air -> stone");
        assertTrue(level.m_8055_(p7).m_60795_(), "block -> air");

        send(SeismicConfigType.BOUNCE_MODE, SeismicGeneratorBlockEntity.BOUNCE_MODE_ECHO);
        ticks(game, 4);
        // The echo pulse records the zone first; the manual edits below then change both
        // positions.
        assertTrue(gen.hasEchoSnapshot());
        level.m_7731_(p5, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(p7, Blocks.f_50090_.m_49966_(), 3);
        ticks(game, 5);
        // The next echo pulse writes the snapshot back, undoing both edits.
        assertTrue(level.m_8055_(p5).m_60713_(Blocks.f_50069_), "restored from the snapshot");
        assertTrue(level.m_8055_(p7).m_60795_());
        // Six pulses in all, each 5 blocks x 90 = 450, so 2700 is spent and 17300 remains.
        assertEquals(20_000 - 6 * 5 * 90, gen.getEnergyStorage().getEnergyStored());
    }

    @Test
    void resonanceLeavesABlockAtTheLastStageOfItsChain() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        SeismicGeneratorBlockEntity gen = formedWithEnergy(game, 20_000);
        BlockPos p5 = new BlockPos(5, 10, 0);
        insert(gen, 0, marker(p5, p5));
        // Slots 8 and 9 hold a custom two-stage chain; each array entry below is the block
        // expected after the next pulse, and repeated entries check that the last stage stays.
        insert(gen, 8, new ItemStack(Blocks.f_50652_));
        insert(gen, 9, new ItemStack(Blocks.f_49994_));
        fill(level, p5, p5, Blocks.f_50069_);
        AbstractContainerScreen<?> screen = open(game, CORE);
        send(SeismicConfigType.PULSE_INTERVAL, 1);
        send(SeismicConfigType.BOUNCE_MODE, SeismicGeneratorBlockEntity.BOUNCE_MODE_RESONANCE);
        send(SeismicConfigType.RESONANCE_HITS, 1);
        press(screen, "gui.solrelix.seismic.status.off");
        // one pulse every 2 ticks, one hit each: a custom chain of two blocks leaves the block at the second
        game.tick();
        assertTrue(level.m_8055_(p5).m_60713_(Blocks.f_50652_), "stone -> cobblestone");
        for (Block stage : new Block[] {Blocks.f_49994_, Blocks.f_49994_, Blocks.f_49994_}) {
            ticks(game, 2);
            assertTrue(level.m_8055_(p5).m_60713_(stage), "expected " + stage + ", got " + level.m_8055_(p5).m_60734_());
        }

        // without a custom chain the default one ends in lava, which stays
        IItemHandler items = gen.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow();
        // Emptying slots 8 and 9 falls back to the default chain; the block is then reset before
        // the next pulses.
        items.extractItem(8, 1, false);
        items.extractItem(9, 1, false);
        fill(level, p5, p5, Blocks.f_50069_);
        // The default chain has four stages, and its last is listed three times because it stays.
        for (Block stage : new Block[] {Blocks.f_50652_, Blocks.f_49994_, Blocks.f_49992_, Blocks.f_49991_, Blocks.f_49991_, Blocks.f_49991_}) {
            ticks(game, 2);
            assertTrue(level.m_8055_(p5).m_60713_(stage), "expected " + stage + ", got " + level.m_8055_(p5).m_60734_());
        }
    }

    @Test
    void settingsPacketKeepsValuesInRangeAndIgnoresOtherBlocks() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        SeismicGeneratorBlockEntity gen = formedWithEnergy(game, 1_000);
        AbstractContainerScreen<?> screen = open(game, CORE);
        SeismicGeneratorMenu menu = (SeismicGeneratorMenu) screen.m_6262_();
        // Bad values, settled as the assertions show: interval 0 becomes 1, bounce mode -1 becomes
        // tectonic shift, direction 8 becomes north, hits 0 becomes 1, width -3 and length 0
        // become 1, and height -2 is kept.
        send(SeismicConfigType.PULSE_INTERVAL, 0);
        send(SeismicConfigType.BOUNCE_MODE, -1);
        send(SeismicConfigType.WAVE_DIRECTION, 8);
        send(SeismicConfigType.RESONANCE_HITS, 0);
        send(SeismicConfigType.USE_MARKER_ZONE, 0);
        send(SeismicConfigType.LAYER_WIDTH, -3);
        send(SeismicConfigType.LAYER_LENGTH, 0);
        send(SeismicConfigType.LAYER_HEIGHT, -2);
        // aimed at a block that is not a Seismic Generator: nothing happens
        ModMessages.INSTANCE.sendToServer(new SetSeismicConfigPacket(new BlockPos(0, 9, 0), SeismicConfigType.PULSE_INTERVAL, 7));
        game.tick();
        assertEquals(1, menu.getPulseInterval());
        assertEquals(SeismicGeneratorBlockEntity.BOUNCE_MODE_TECTONIC_SHIFT, menu.getBounceMode());
        assertEquals(Direction.NORTH.ordinal(), menu.getWaveDirection());
        assertEquals(1, menu.getResonanceHitsToMelt());
        assertFalse(menu.isUseMarkerZone());
        assertEquals(1, menu.getLayerWidth());
        assertEquals(1, menu.getLayerLength());
        // a negative height reaches down: 9 x 2 x 10 blocks
        assertEquals(-2, menu.getLayerHeight());
        // Same 9 x 10 footprint as in the layer test but two layers deep: 180 blocks x 90 = 16200,
        // an estimate well above the 1000 stored.
        assertEquals(9 * 2 * 10 * 90, menu.getEstimatedPulseCost());
        // The block entity itself, not just the synced menu, keeps 1 rather than the stray 7.
        assertEquals(1, gen.getPulseInterval());
    }

    // ---------------------------------------------------------------- helpers

    static void ticks(ModLoader.Loaded game, int n) {
        for (int i = 0; i < n; i++) game.tick();
    }

    static SeismicGeneratorBlockEntity formedWithEnergy(ModLoader.Loaded game, int energy) {
        // TestWorld.form returns the port position that feed charges below.
        BlockPos port = TestWorld.form(game, ModBlocks.SEISMIC_GENERATOR.get(), CORE, Direction.NORTH);
        SeismicGeneratorBlockEntity gen = (SeismicGeneratorBlockEntity) game.level.m_7702_(CORE);
        assertTrue(gen.isStructureComplete());
        // Energy goes in chunks of at most 500: 20000 takes 40 feeds, 1000 takes two, and 1200
        // would end with a 200 chunk; zero or less feeds nothing.
        for (int left = energy; left > 0; left -= 500) TestWorld.feed(game.level, port, Math.min(500, left));
        // The full amount must be stored, so every chunk fed has to be accepted whole.
        assertEquals(energy, gen.getEnergyStorage().getEnergyStored());
        return gen;
    }

    static ItemStack marker(BlockPos a, BlockPos b) {
        ItemStack stack = new ItemStack(ModItems.QUANTUM_MARKER.get());
        // The corners go into the stack's tag under PointA and PointB, giving a marker with a
        // chosen zone without any clicks.
        stack.m_41784_().m_128356_("PointA", a.m_121878_());
        stack.m_41784_().m_128356_("PointB", b.m_121878_());
        return stack;
    }

    static void insert(SeismicGeneratorBlockEntity gen, int slot, ItemStack stack) {
        // The insert is real (simulate false), and any remainder insertItem returns is ignored, so
        // a stack the slot refuses is simply not placed.
        gen.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow().insertItem(slot, stack, false);
    }

    static void fill(ServerLevel level, BlockPos from, BlockPos to, Block block) {
        // Covers the whole box with both corners included, setting each position with flag 3.
        for (BlockPos pos : BlockPos.m_121940_(from, to)) level.m_7731_(pos, block.m_49966_(), 3);
    }

    static void send(SeismicConfigType type, float value) {
        // Every value travels as a float, so whole numbers and direction ordinals are sent as
        // floats; callers tick before reading the result.
        ModMessages.INSTANCE.sendToServer(new SetSeismicConfigPacket(CORE, type, value));
    }

    /** Right-clicks the controller as the player and returns the screen that opened. */
    static AbstractContainerScreen<?> open(ModLoader.Loaded game, BlockPos core) {
        // The player stands 2.5 blocks north of the core's centre, close enough for the
        // right-click on the top face.
        game.player.m_6034_(core.m_123341_() + 0.5, core.m_123342_(), core.m_123343_() - 2.5);
        game.player.m_150110_().f_35935_ = true;
        game.level.m_8055_(core).m_60664_(game.level, game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(core), Direction.UP, core, false));
        // The cast assumes a container screen opened; assertNotNull fails when nothing did.
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) Minecraft.m_91087_().f_91080_;
        assertNotNull(screen);
        return screen;
    }

    static void press(AbstractContainerScreen<?> screen, String key) {
        // Buttons are matched on translated text, so callers pass a translation key; unlike press
        // in ScreensTest, this one does not tick.
        String label = Component.m_237115_(key).getString();
        for (Object child : screen.m_6702_()) {
            // The first matching child is pressed, and the search stops there.
            if (child instanceof Button b && b.m_6035_().getString().equals(label)) {
                b.m_5691_();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }
}
