/*
 * Checks what happens to a Seismic Generator that already carries many overloads.
 * placeWithOverloads places the machine from an item whose tag holds an overload count, builds the
 * structure from TestWorld.parts and waits for it to form. The two tests then start it either with
 * no energy or with an instability high enough for rifts. Target, a second ServerPlayer created by
 * target, records each damage source that actually hurt it, so the tests can check the health left
 * and the source's id.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SeismicConfigType;
import com.solrelix.network.SetSeismicConfigPacket;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;

/** Job 12: the overload explosion and instability rifts of an overloaded Seismic Generator. */
class OverloadTest {
    // apart from the other tests' machines: rifts are kept per machine position for the whole run
    static final BlockPos CORE = new BlockPos(200, 10, 200);

    @Test
    void pulseWithoutEnergyOverloadsWarnsTheNearestPlayerAndSoonerOrLaterExplodes() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        // Starting at 28 overloads, the next failed pulse takes the count to 29, the level at
        // which the explosion roll applies.
        SeismicGeneratorBlockEntity gen = placeWithOverloads(game, 28);
        SeismicGeneratorTest.insert(gen, 0, SeismicGeneratorTest.marker(CORE.m_7918_(5, 0, 0), CORE.m_7918_(5, 0, 0)));
        // Stone at +39 and +41 brackets the radius of 40: after the blast the first must be gone
        // and the second still standing.
        Target far = target(level, CORE.m_7918_(36, 0, 0));
        level.m_7731_(CORE.m_7918_(39, 0, 0), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(CORE.m_7918_(41, 0, 0), Blocks.f_50069_.m_49966_(), 3);
        AbstractContainerScreen<?> screen = SeismicGeneratorTest.open(game, CORE);
        // A pulse interval of 1 makes the generator pulse within the first ticks with no energy
        // fed, so each switch-on ends in an overload.
        ModMessages.INSTANCE.sendToServer(new SetSeismicConfigPacket(CORE, SeismicConfigType.PULSE_INTERVAL, 1));

        // each failed pulse is an overload: 75 % chance to explode at 29+, else an emergency shutdown
        int attempts = 0;
        // Each round presses the status button and runs up to three ticks, stopping early once the
        // block is gone, for at most 30 rounds. While the machine stands, the count rises by one
        // per round: after the third round it reads 28 + 3 = 31.
        while (level.m_8055_(CORE).m_60713_(ModBlocks.SEISMIC_GENERATOR.get()) && attempts < 30) {
            SeismicGeneratorTest.press(screen, "gui.solrelix.seismic.status.off");
            attempts++;
            for (int i = 0; i < 3 && level.m_8055_(CORE).m_60713_(ModBlocks.SEISMIC_GENERATOR.get()); i++) game.tick();
            assertTrue(game.player.grantedCriteria.contains("solrelix:suffered_overload#suffered_overload"));
            if (level.m_8055_(CORE).m_60713_(ModBlocks.SEISMIC_GENERATOR.get())) {
                assertFalse(gen.isActive());
                assertTrue(gen.isOverloaded());
                assertEquals(28 + attempts, gen.getOverloadCount());
            }
        }
        // radius 40 at 29+ overloads: the machine and everything breakable inside is gone, linear damage from 80
        assertTrue(level.m_8055_(CORE).m_60795_(), "exploded within 30 overloads");
        assertTrue(level.m_8055_(CORE.m_7918_(0, 7, 3)).m_60795_());
        assertTrue(level.m_8055_(CORE.m_7918_(39, 0, 0)).m_60795_());
        assertTrue(level.m_8055_(CORE.m_7918_(41, 0, 0)).m_60713_(Blocks.f_50069_));
        assertTrue(game.player.m_21224_(), "the player next to it is killed");
        // Damage falls linearly from 80 at the centre to 0 at 40 blocks. The target, about 36
        // blocks from the core's centre, takes 80 × (1 − 36/40) ≈ 8 and keeps about 12 of its 20
        // health.
        assertEquals(20 - 80 * (1 - far.m_20182_().m_82554_(Vec3.m_82512_(CORE)) / 40), far.m_21223_(), 0.01);
    }

    @Test
    void riftOfAnUnstableGeneratorHurtsEntitiesInItWithRiftDamage() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        SeismicGeneratorBlockEntity gen = placeWithOverloads(game, 20);
        // The singularity port is found among the structure parts so energy can be fed there; 20 ×
        // 500 keeps the generator active through the wait.
        BlockPos port = TestWorld.parts(gen).entrySet().stream()
                .filter(e -> e.getValue() == ModBlocks.SINGULARITY_PORT.get()).findFirst().orElseThrow().getKey();
        for (int i = 0; i < 20; i++) TestWorld.feed(level, port, 500);
        SeismicGeneratorTest.insert(gen, 0, SeismicGeneratorTest.marker(CORE.m_7918_(5, 0, 0), CORE.m_7918_(5, 1, 0)));
        Target target = target(level, CORE.m_7918_(5, 0, 0));
        AbstractContainerScreen<?> screen = SeismicGeneratorTest.open(game, CORE);
        // With bounce height 0 and a pulse interval of 100000, far beyond the 8000-tick wait, a
        // rift is the only thing that can hurt the target standing in the 1x2x1 zone.
        ModMessages.INSTANCE.sendToServer(new SetSeismicConfigPacket(CORE, SeismicConfigType.BOUNCE_HEIGHT, 0));
        ModMessages.INSTANCE.sendToServer(new SetSeismicConfigPacket(CORE, SeismicConfigType.PULSE_INTERVAL, 100_000));
        SeismicGeneratorTest.press(screen, "gui.solrelix.seismic.status.off");

        // instability 2 x 20 overloads >= 10: a 35 % chance every 200 ticks that a rift opens in the zone
        for (int i = 0; i < 40 * 200 && target.hurtBy.isEmpty(); i++) game.tick();
        assertTrue(gen.isActive());
        assertFalse(target.hurtBy.isEmpty(), "a rift opened within 40 checks");
        assertEquals("solrelix.rift_damage", target.hurtBy.get(0).m_19385_());
        // Going from 20 health to 14 means one rift hit of 6.
        assertEquals(14, target.m_21223_(), 0.01);
    }

    // ---------------------------------------------------------------- helpers

    /** The player places a generator from an item that kept its overloads, then builds the structure around it. */
    static SeismicGeneratorBlockEntity placeWithOverloads(ModLoader.Loaded game, int overloads) {
        ItemStack stack = new ItemStack(ModItems.SEISMIC_GENERATOR.get());
        // The count is written into the stack's tag under OverloadCount before placing, and the
        // assertion after placing shows the block entity took it from the item.
        stack.m_41784_().m_128405_("OverloadCount", overloads);
        // The player stands a few blocks from CORE before using the stack on the core's top face.
        game.player.m_6034_(CORE.m_123341_() + 0.5, CORE.m_123342_(), CORE.m_123343_() - 3.5);
        game.player.m_150110_().f_35935_ = true;
        game.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        stack.m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(CORE), Direction.UP, CORE, false)));
        SeismicGeneratorBlockEntity gen = (SeismicGeneratorBlockEntity) game.level.m_7702_(CORE);
        assertEquals(overloads, gen.getOverloadCount());
        for (Map.Entry<BlockPos, Block> part : TestWorld.parts(gen).entrySet()) {
            game.level.m_7731_(part.getKey(), part.getValue().m_49966_(), 3);
        }
        // Structure detection is not immediate, so up to 60 ticks run until the generator reports
        // the structure complete.
        for (int i = 0; i < 60 && !gen.isStructureComplete(); i++) game.tick();
        assertTrue(gen.isStructureComplete());
        return gen;
    }

    static Target target(ServerLevel level, BlockPos pos) {
        Target target = new Target(level);
        // Places the target at the block's horizontal centre and base height, then adds it to the
        // level so it exists there and can be hurt.
        target.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        target.m_150110_().f_35935_ = true;
        level.m_7967_(target);
        return target;
    }

    /** A second player that remembers what hurt it. */
    static final class Target extends ServerPlayer {
        /**
         * Only hits that the superclass accepted are recorded, so damage it rejects leaves the
         * list unchanged.
         */
        final List<DamageSource> hurtBy = new ArrayList<>();

        Target(ServerLevel level) {
            super(level, "Target");
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) hurtBy.add(source);
            return hurt;
        }
    }
}
