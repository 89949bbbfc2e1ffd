/*
 * Loads the mod through ModLoader.load and checks a drop-on-the-ground ritual and several
 * advancement criteria. Each test sets up blocks, entities or held items, advances the game with
 * tick, then reads the result back, either the singularity item entities through singularities or
 * the player's grantedCriteria through granted. Every criterion test asserts the ungranted case
 * before the granted one. That way, a grant that happens whether or not the condition holds makes
 * the test fail.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.*;

import com.solrelix.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.event.entity.player.AnvilRepairEvent;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

// Job 15 (Exodus Code Singularity ritual) and job 16 (advancement criteria fired by their detectors).
class CriteriaTest {
    @Test
    void ritualTurnsChorusFruitAndNetherStarIntoTheSingularity() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerLevel level = game.level;
        // A block at y 100 gives the items dropped at y 101 a floor to land on.
        level.m_7731_(new BlockPos(10, 100, 10), Blocks.f_50069_.m_49966_(), 3);
        ItemEntity fruit = drop(level, new ItemStack(Items.f_42730_));
        ItemEntity star = drop(level, new ItemStack(Items.f_42686_, 2));
        // With only two of the three inputs present, five ticks must yield nothing. The same fruit
        // and star entities are checked after the offering arrives, so they must still be in the
        // level.
        tick(game, 5);
        assertTrue(singularities(level).isEmpty(), "ritual without an offering");
        ItemEntity offering = drop(level, new ItemStack(Items.f_42517_));
        tick(game, 2);
        // Two ticks after the offering lands, exactly one singularity item entity exists.
        assertEquals(1, singularities(level).size());
        assertTrue(fruit.m_213877_(), "chorus fruit kept");
        // The star stack started at 2, so a count of 1 shows the ritual took one and left the rest
        // on the ground.
        assertEquals(1, star.m_32055_().m_41613_());
        assertTrue(offering.m_213877_(), "offering kept");
    }

    @Test
    void anvilAndBrewingDetectorsGrantTheirCriteria() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerPlayer player = game.player;
        // the stand-in has no anvil or brewing stand: post what they post
        ItemStack left = new ItemStack(Items.f_42730_);
        // The two posts differ only in the right-hand item, so that item alone decides whether
        // matrix_merged is granted. The left stack is reused as the output.
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(player, left, new ItemStack(Items.f_42686_), left));
        assertFalse(granted(player, "matrix_merged"));
        MinecraftForge.EVENT_BUS.post(new AnvilRepairEvent(player, left, new ItemStack(Items.f_42690_), left));
        assertTrue(granted(player, "matrix_merged"));

        // Likewise only the brewed stack differs between these two posts, so its item decides
        // brew_lingering_potion.
        MinecraftForge.EVENT_BUS.post(new PlayerBrewedPotionEvent(player, new ItemStack(Items.f_42736_)));
        assertFalse(granted(player, "brew_lingering_potion"));
        MinecraftForge.EVENT_BUS.post(new PlayerBrewedPotionEvent(player, new ItemStack(Items.f_42739_)));
        assertTrue(granted(player, "brew_lingering_potion"));
    }

    @Test
    void eatingChorusFruitInAFluidGrantsChorusFluid() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        ServerPlayer player = game.player;
        game.level.m_7731_(new BlockPos(0, -1, 0), Blocks.f_50069_.m_49966_(), 3);
        eat(game);
        assertFalse(granted(player, "chorus_fluid_anomaly"), "granted on dry land");
        // Puts the fluid block at the player's own block position, so the second eat differs from
        // the first only in what surrounds the player.
        game.level.m_7731_(player.m_20183_(), Blocks.f_49990_.m_49966_(), 3);
        eat(game);
        assertTrue(granted(player, "chorus_fluid_anomaly"));
    }

    @Test
    void longBoatFallGrantsExclusionZone() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        game.level.m_7731_(new BlockPos(5, 100, 5), Blocks.f_50069_.m_49966_(), 3);
        // The first fall runs from 111 to the block top at 101, about 10 blocks, and must not
        // grant. The second starts at 131, about 30 blocks, and must grant. The criterion's height
        // limit therefore lies between the two.
        Boat boat = new Boat(game.level, 5.5, 111, 5.5);
        game.level.m_7967_(boat);
        game.player.m_20329_(boat);
        tick(game, 60);
        assertFalse(granted(game.player, "exclusion_zone"), "granted after a short fall");
        boat.m_6034_(5.5, 131, 5.5);
        tick(game, 80);
        assertTrue(granted(game.player, "exclusion_zone"));
    }

    @Test
    void pearlHeldInStasisGrantsSuspendedTransit() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        game.level.m_7731_(new BlockPos(20, 100, 20), Blocks.f_50069_.m_49966_(), 3);
        // The false pass runs first, so a grant from an ordinary throw is caught before the held
        // pass can set it. On each pass, granted must equal the flag given to m_20242_ for the
        // first 200 ticks.
        for (boolean stasis : new boolean[] {false, true}) {
            ThrownEnderpearl pearl = new ThrownEnderpearl(game.level, game.player);
            pearl.m_6034_(20.5, 101.5, 20.5);
            pearl.m_20242_(stasis);
            game.level.m_7967_(pearl);
            tick(game, 200);
            // Clearing the flag lets the pearl fall and land within 20 ticks, which the removal
            // check confirms before the criterion is read.
            pearl.m_20242_(false);
            tick(game, 20);
            assertTrue(pearl.m_213877_(), "pearl never landed");
            assertEquals(stasis, granted(game.player, "suspended_transit"));
        }
    }

    @Test
    void holdingACleanMachineAfterAnOverloadedOneGrantsIllusionOfBypass() {
        ModLoader.Loaded game = ModLoader.load("solrelix");
        List<ItemStack> inventory = game.player.m_150109_().f_35974_;
        game.player.m_150110_().f_35935_ = true; // flying: stays put
        ItemStack overloaded = new ItemStack(ModItems.SEISMIC_GENERATOR.get());
        // An OverloadCount of 2 is what distinguishes this stack from the controller stacks, which
        // carry no such tag.
        overloaded.m_41784_().m_128405_("OverloadCount", 2);
        inventory.set(0, new ItemStack(ModItems.GRAVITY_CONTROLLER.get()));
        tick(game, 20);
        assertFalse(granted(game.player, "illusion_of_bypass"), "granted without an overloaded machine");
        // Order matters here: holding the overloaded machine alone does not grant. The grant comes
        // only when a plain machine replaces it in the same slot afterwards.
        inventory.set(0, overloaded);
        tick(game, 20);
        assertFalse(granted(game.player, "illusion_of_bypass"));
        inventory.set(0, new ItemStack(ModItems.GRAVITY_CONTROLLER.get()));
        tick(game, 20);
        assertTrue(granted(game.player, "illusion_of_bypass"));
    }

    private static ItemEntity drop(ServerLevel level, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, 10.5, 101, 10.5, stack);
        level.m_7967_(item);
        return item;
    }

    private static List<Entity> singularities(ServerLevel level) {
        List<Entity> found = new java.util.ArrayList<>();
        // Scans every entity in the level and keeps item entities holding the singularity item, so
        // the result counts dropped stacks, not items.
        for (Entity e : level.m_8583_()) {
            if (e instanceof ItemEntity item && item.m_32055_().m_150930_(ModItems.EXODUS_CODE_SINGULARITY.get())) found.add(e);
        }
        return found;
    }

    /** The player eats a chorus fruit to the end. */
    private static void eat(ModLoader.Loaded game) {
        ItemStack fruit = new ItemStack(Items.f_42730_);
        game.player.m_21008_(InteractionHand.MAIN_HAND, fruit);
        // Using the stack starts eating. The first assertion confirms the player is using it, and
        // the 40 ticks let the eat finish so the using state ends.
        fruit.m_41682_(game.level, game.player, InteractionHand.MAIN_HAND);
        assertTrue(game.player.m_6117_(), "not eating");
        tick(game, 40);
        assertFalse(game.player.m_6117_());
    }

    private static boolean granted(ServerPlayer player, String criterion) {
        // Builds namespace:advancement#criterion with the same name in both places, so each
        // advancement checked here must have a single criterion named like itself.
        return player.grantedCriteria.contains("solrelix:" + criterion + "#" + criterion);
    }

    private static void tick(ModLoader.Loaded game, int n) {
        // Advances the whole game n times; n of zero or less does nothing.
        for (int i = 0; i < n; i++) game.tick();
    }
}
