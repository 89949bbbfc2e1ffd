/*
 * Tests the Property Corrector, a formed and powered multiblock whose zone, set by a marker in
 * slot 0, changes the properties of the target block held in slot 1. Each test first calls
 * formedCorrector, which forms the structure, feeds the port, lays a floor under the zone and puts
 * the target block at IN, FURNACE and OUT. The tests send the same packets the screen sends,
 * through ModMessages. They compare behaviour inside the zone with behaviour at OUT and after
 * menuButton switches the corrector off. Probes such as hardness, burnsInFurnace and drops read
 * the effect from the level, and ShapeRegistry is cleared after each test so one world's
 * correctors do not reach the next.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.network.ModMessages;
import com.solrelix.network.OverrideType;
import com.solrelix.network.RemovePropertyOverridePacket;
import com.solrelix.network.RemoveSpecialPropertiesPacket;
import com.solrelix.network.SetPropertyOverridePacket;
import com.solrelix.network.SetSpecialPropertiesPacket;
import com.solrelix.util.ShapeRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PropertyCorrectorTest {
    /**
     * The zone from IN to CORNER covers x 10–12, y 5–6 and z 0–2, a 3 x 2 x 3 box that holds
     * FURNACE but not OUT, which lies eight blocks past its edge.
     */
    static final BlockPos CORE = new BlockPos(0, 5, 0);
    // The zone runs from IN to CORNER; the floor under it is at y 4.
    static final BlockPos IN = new BlockPos(10, 5, 0);
    static final BlockPos FURNACE = new BlockPos(11, 5, 0);
    static final BlockPos CORNER = new BlockPos(12, 6, 2);
    static final BlockPos OUT = new BlockPos(20, 5, 0);

    /**
     * Both fields are set by formedCorrector, which each test calls first; until then they are
     * null.
     */
    ModLoader.Loaded game;
    PropertyCorrectorBlockEntity corrector;

    // Job 9 (issue 5): overrides set through the screen's packets change hardness, burn time and break drop in the zone.
    @Test
    void overridesChangeHardnessBurnTimeAndBreakDropInZone() {
        // Special properties travel as one comma-separated string of key=value pairs, and a space
        // after a comma is accepted.
        formedCorrector(Blocks.f_50652_);
        send(new SetPropertyOverridePacket(CORE, OverrideType.HARDNESS, 42.0f));
        send(new SetSpecialPropertiesPacket(CORE, "burnTime=3, breakLoot=minecraft:nether_star, breakInto=minecraft:gravel"));

        // Inside the zone the override of 42 wins over the block's vanilla hardness of 2.0, which
        // the next test reads outside the zone.
        assertEquals(42.0f, hardness(IN));
        // With burnTime 3, four furnace ticks take the first fuel at once, burn it for three ticks
        // and take the second on the fourth, so 2 are burnt.
        assertEquals(2, burnsInFurnace(FURNACE, Blocks.f_50652_.m_5456_()));
        // Breaking in the zone leaves the breakInto block in place and drops only the breakLoot
        // item, not the block itself.
        breakBlock(IN);
        assertEquals(Blocks.f_49994_, game.level.m_8055_(IN).m_60734_());
        assertEquals(List.of(Items.f_42686_), drops(IN));
    }

    // Outside the zone, and once the corrector is switched off, the block is vanilla again.
    @Test
    void outsideZoneOrSwitchedOffStaysVanilla() {
        formedCorrector(Blocks.f_50652_);
        send(new SetPropertyOverridePacket(CORE, OverrideType.HARDNESS, 42.0f));
        send(new SetSpecialPropertiesPacket(CORE, "burnTime=3,breakLoot=minecraft:nether_star"));

        // At OUT the same block keeps vanilla values: hardness 2.0, the furnace refuses it as
        // fuel, and breaking leaves air and drops the block's own item.
        assertEquals(2.0f, hardness(OUT));
        assertEquals(0, burnsInFurnace(OUT, Blocks.f_50652_.m_5456_()));
        breakBlock(OUT);
        assertTrue(game.level.m_8055_(OUT).m_60795_());
        assertEquals(List.of(Blocks.f_50652_.m_5456_()), drops(OUT));

        // Button 0 toggles the corrector off, after which IN also reads vanilla.
        menuButton(0);
        assertEquals(2.0f, hardness(IN));
        assertEquals(0, burnsInFurnace(FURNACE, Blocks.f_50652_.m_5456_()));
    }

    // The remove packets restore vanilla; a NaN value, a bad special value and an empty target slot change nothing.
    @Test
    void removePacketsRestoreVanillaAndBadPacketsAreIgnored() {
        formedCorrector(Blocks.f_50652_);
        ResourceLocation cobblestone = new ResourceLocation("minecraft", "cobblestone");
        send(new SetPropertyOverridePacket(CORE, OverrideType.HARDNESS, 42.0f));
        // A NaN hardness is ignored rather than replacing 42.
        send(new SetPropertyOverridePacket(CORE, OverrideType.HARDNESS, Float.NaN));
        assertEquals(42.0f, hardness(IN));
        // Removal names a block id and the override type; afterwards hardness is back at 2.0.
        send(new RemovePropertyOverridePacket(CORE, cobblestone, OverrideType.HARDNESS));
        assertEquals(2.0f, hardness(IN));

        send(new SetSpecialPropertiesPacket(CORE, "burnTime=3"));
        send(new RemoveSpecialPropertiesPacket(CORE, cobblestone));
        assertEquals(0, burnsInFurnace(FURNACE, Blocks.f_50652_.m_5456_()));
        // A burnTime that does not parse is dropped, leaving the block unusable as fuel.
        send(new SetSpecialPropertiesPacket(CORE, "burnTime=soon"));
        assertEquals(0, burnsInFurnace(FURNACE, Blocks.f_50652_.m_5456_()));

        // Button 1 empties the target slot; with no target, the same override and special packets
        // that worked above change nothing.
        menuButton(1);
        send(new SetPropertyOverridePacket(CORE, OverrideType.HARDNESS, 42.0f));
        send(new SetSpecialPropertiesPacket(CORE, "burnTime=3"));
        assertEquals(2.0f, hardness(IN));
        assertEquals(0, burnsInFurnace(FURNACE, Blocks.f_50652_.m_5456_()));
    }

    // Item overrides follow the holder in the zone: attack damage, dig speed, and eating a block made edible.
    @Test
    void itemOverridesApplyToHolderInZone() {
        formedCorrector(Blocks.f_50652_);
        send(new SetPropertyOverridePacket(CORE, OverrideType.ATTACK_DAMAGE, 9.0f));
        send(new SetPropertyOverridePacket(CORE, OverrideType.DIGSPEED, 30.0f));
        // itemEditable makes the held block edible, itemNutrition sets what it restores, and
        // itemEatTime sets its length in ticks.
        send(new SetSpecialPropertiesPacket(CORE, "itemEditable=true,itemNutrition=6,itemEatTime=3"));
        game.player.m_6034_(12.5, 5.0, 2.5);
        game.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Blocks.f_50652_.m_5456_(), 2));
        // Food starts at 10 so the gain shows: 10 + itemNutrition 6 = 16 after eating.
        game.player.m_36324_().m_38705_(10);
        // One tick lets the server apply the item overrides to the holder's attributes.
        game.tick();

        assertEquals(9.0, game.player.m_21133_(Attributes.f_22281_));
        assertEquals(30.0f, game.player.getDigSpeed(game.level.m_8055_(IN), IN));
        // Using the held stack starts eating; four ticks outlast the eat time of 3, and one of the
        // two items is used up.
        game.player.m_21120_(InteractionHand.MAIN_HAND).m_41682_(game.level, game.player, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 4; i++) game.tick();
        assertEquals(16, game.player.m_36324_().m_38702_());
        assertEquals(1, game.player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());

        // Once the player is outside the zone, the attack value falls back to 1.0 after a tick.
        game.player.m_6034_(OUT.m_123341_() + 0.5, 6.0, 0.5);
        game.tick();
        assertEquals(1.0, game.player.m_21133_(Attributes.f_22281_));
    }

    // Block specials in the zone: a redstone-emitting block powers its neighbour; water spreads with its own drop-off.
    @Test
    void redstoneAndFluidSpecialsApplyInZone() {
        formedCorrector(Blocks.f_50652_);
        send(new SetSpecialPropertiesPacket(CORE, "blockRedstoneEmitter=true,blockRedstoneSignal=7"));
        // A signal of 7 is read from IN on the up side and the block above IN counts as powered,
        // while OUT, the same block outside the zone, gives 0.
        assertEquals(7, game.level.m_277173_(IN, Direction.UP));
        assertTrue(game.level.m_276867_(IN.m_7494_()));
        assertEquals(0, game.level.m_277173_(OUT, Direction.UP));

        // The target is switched to another item through slot 1, so liquidRange applies to the
        // fluid block placed next.
        corrector.getInventory().setStackInSlot(1, new ItemStack(Items.f_42447_));
        send(new SetSpecialPropertiesPacket(CORE, "liquidRange=6"));
        BlockPos source = new BlockPos(12, 5, 1);
        game.level.m_7731_(source, Blocks.f_49990_.m_49966_(), 3);
        for (int i = 0; i < 6; i++) game.tick();
        // source, (12, 5, 1), lies in the zone on the empty layer above the floor; after six ticks
        // the fluid one block east must report amount 2.
        assertEquals(2, game.level.m_6425_(source.m_121945_(Direction.EAST)).m_76186_());
    }

    // On the client: the held item pushes the player along its look, a knockback block pushes a touching player away.
    @Test
    void pushAndKnockbackMoveThePlayerInZone() {
        formedCorrector(Blocks.f_50652_);
        // Both specials act on the client, so the checks read game.clientPlayer's motion while the
        // position is set on game.player.
        send(new SetSpecialPropertiesPacket(CORE, "itemPush=10,blockKnockback=0.5"));
        game.player.m_6034_(12.5, 5.0, 2.5);
        game.clientPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Blocks.f_50652_.m_5456_()));
        game.tick();
        // An itemPush of 10 along the player's look must leave a motion component above 0.4 after
        // one tick.
        assertTrue(game.clientPlayer.m_20184_().f_82481_ > 0.4);

        // The held item is removed and motion zeroed so the second check sees only the knockback.
        game.clientPlayer.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        game.clientPlayer.m_20256_(Vec3.f_82478_);
        // At z 1.32, with the vanilla player half-width of 0.3, the player's box starts at z 1.02,
        // just past the face of the block at IN that ends at z 1.
        game.player.m_6034_(10.5, 5.0, 1.32);
        game.tick();
        assertTrue(game.clientPlayer.m_20184_().f_82481_ > 0.3);
    }

    // Issue 23: switching the corrector off sends the zone's light again, so a light override stops showing.
    @Test
    void switchingOffRefreshesZoneLight() {
        formedCorrector(Blocks.f_50652_);
        // A light override of 15 is set and sent out with one tick, then the packet log is cleared
        // so only packets caused by switching off remain.
        send(new SetPropertyOverridePacket(CORE, OverrideType.LIGHT, 15.0f));
        game.tick();
        game.player.f_8906_.sentPackets.clear();

        menuButton(0);
        game.tick();
        // After switching off and one more tick, at least one light update packet must have gone
        // to the player.
        assertTrue(game.player.f_8906_.sentPackets.stream().anyMatch(p -> p instanceof ClientboundLightUpdatePacket));
    }

    // Issue 23: a block made to fall, placed in the zone over air, falls (Block's onPlace takes the mixin).
    @Test
    void fallingBlockPlacedOverAirFalls() {
        formedCorrector(Blocks.f_50652_);
        send(new SetSpecialPropertiesPacket(CORE, "blockFalling=true"));
        // (12, 6, 1) is in the zone with air below it, since formedCorrector fills only the y 4
        // floor plus IN, FURNACE and OUT. Placing the block there must make it fall at once,
        // leaving air and one falling block entity nearby.
        BlockPos above = new BlockPos(12, 6, 1);
        game.level.m_7731_(above, Blocks.f_50652_.m_49966_(), 3);
        assertTrue(game.level.m_8055_(above).m_60795_());
        assertEquals(1, game.level.m_45976_(FallingBlockEntity.class, new AABB(above).m_82400_(1.0)).size());
    }

    // Issue 23: two worn pieces with armor overrides each add theirs to the wearer's armor, tick after tick.
    @Test
    void wornArmorOverridesAdd() {
        formedCorrector(Blocks.f_50652_);
        // Overrides are stored per target: the first armour value goes with the item in slot 1 at
        // that moment, then the slot is switched and a second value is set for the other item.
        corrector.getInventory().setStackInSlot(1, new ItemStack(Items.f_42517_));
        send(new SetPropertyOverridePacket(CORE, OverrideType.ARMOR, 3.0f));
        corrector.getInventory().setStackInSlot(1, new ItemStack(Items.f_42686_));
        send(new SetPropertyOverridePacket(CORE, OverrideType.ARMOR, 5.0f));
        game.player.m_6034_(12.5, 5.0, 2.5);
        game.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42517_));
        game.player.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42686_));
        for (int i = 0; i < 3; i++) game.tick();
        // With both pieces worn in the zone for three ticks in a row, armour must be 3 + 5 = 8,
        // neither one value alone nor a sum growing each tick.
        assertEquals(8.0, game.player.m_21133_(Attributes.f_22284_));
    }

    // Issue 23: the hex digit E typed into a hologram colour field is the field's, not the inventory key closing the screen.
    @Test
    void typingEInHologramColourFieldKeepsScreenOpen() {
        formedCorrector(Blocks.f_50652_);
        // The holo projector in slot 2 makes the colour fields appear on the Modules page; the
        // screen is opened by right-clicking and then taken from the client.
        corrector.getInventory().setStackInSlot(2, new ItemStack(ModItems.MODULE_HOLO_PROJECTOR.get()));
        game.level.m_8055_(CORE).m_60664_(game.level, game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(CORE), Direction.UP, CORE, false));
        Screen screen = Minecraft.m_91087_().f_91080_;
        widget(screen, Button.class, "Modules").m_5691_();
        game.tick();
        EditBox colour = widget(screen, EditBox.class, "Start colour");
        // Clicking one pixel inside the start colour field focuses it before any key is sent.
        screen.m_6375_(colour.m_252754_() + 1, colour.m_252907_() + 1, 0);
        String before = colour.m_94155_();

        // Key code 69, E, must be reported handled and must leave the same screen open.
        assertTrue(screen.m_7933_(69, 0, 0));
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        // The backspace that follows, code 259, must cut one character from the text as it stood
        // before E. This shows the field kept focus and that E inserted nothing through this call.
        screen.m_7933_(259, 0, 0);
        assertEquals(before.substring(0, before.length() - 1), colour.m_94155_());
    }

    // The world is dropped after each test, as at server stop: its correctors leave the registry.
    @AfterEach
    void stopServer() {
        ShapeRegistry.clear();
    }

    private void formedCorrector(Block target) {
        // Each test loads a new world; energy is fed at the port returned by TestWorld.form, 200 ×
        // 500 = 100000 in all.
        game = ModLoader.load("solrelix");
        BlockPos port = TestWorld.form(game, ModBlocks.PROPERTY_CORRECTOR.get(), CORE, Direction.NORTH);
        corrector = (PropertyCorrectorBlockEntity) game.level.m_7702_(CORE);
        assertTrue(corrector.isStructureComplete());
        for (int i = 0; i < 200; i++) TestWorld.feed(game.level, port, 500);
        // The floor fills the zone's footprint one layer below, from (10, 4, 0) to (12, 4, 2);
        // CORNER's y of 6 minus 2 gives the same layer 4 as IN's y of 5 minus 1.
        for (BlockPos pos : BlockPos.m_121940_(IN.m_7918_(0, -1, 0), CORNER.m_7918_(0, -2, 0))) {
            game.level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        }
        for (BlockPos pos : List.of(IN, FURNACE, OUT)) {
            game.level.m_7731_(pos, target.m_49966_(), 3);
        }
        // Marker in slot 0, target in slot 1, then button 0 switches the corrector on, and the
        // assertion stops the test early if setup did not activate it.
        corrector.getInventory().setStackInSlot(0, marker(IN, CORNER));
        corrector.getInventory().setStackInSlot(1, new ItemStack(target));
        menuButton(0);
        assertTrue(corrector.isActive());
    }

    /** Right-clicks the controller to open its menu and presses a menu button (0 toggle, 1 discard target). */
    private void menuButton(int id) {
        // Right-clicking the core opens the menu on the server player, so the button press that
        // follows goes to that menu.
        game.level.m_8055_(CORE).m_60664_(game.level, game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(CORE), Direction.UP, CORE, false));
        game.player.f_36096_.m_6366_(game.player, id);
    }

    /** The widget of that kind with that label on the screen, as drawn in the current frame. */
    private static <W extends AbstractWidget> W widget(Screen screen, Class<W> type, String label) {
        // Rendering one frame first makes the widget list match the current page; the first widget
        // of the class with exactly that label wins, and if none matches an AssertionError names
        // the label.
        screen.m_88315_(new GuiGraphics(), 0, 0, 0);
        return screen.m_6702_().stream().filter(w -> type.isInstance(w) && w.m_6035_().getString().equals(label))
                .map(type::cast).findFirst().orElseThrow(() -> new AssertionError("no " + label));
    }

    private ItemStack marker(BlockPos a, BlockPos b) {
        var server = game.player.m_20194_();
        // The exclusion_zone advancement is awarded to the player before the marker is used.
        var adv = server.m_129889_().m_136041_(new ResourceLocation("solrelix", "exclusion_zone"));
        game.player.m_8960_().m_135988_(adv, "exclusion_zone");
        ItemStack stack = new ItemStack(ModItems.QUANTUM_MARKER.get());
        game.player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // The first use sets corner a; the second use, made with m_20260_ set to true, sets b, and
        // both the flag and the hand are reset afterwards.
        useOn(stack, a);
        game.player.m_20260_(true);
        useOn(stack, b);
        game.player.m_20260_(false);
        game.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return stack;
    }

    private void useOn(ItemStack stack, BlockPos pos) {
        stack.m_41661_(new UseOnContext(game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
    }

    private static void send(Object packet) {
        ModMessages.INSTANCE.sendToServer(packet);
    }

    private float hardness(BlockPos pos) {
        return game.level.m_8055_(pos).m_60800_(game.level, pos);
    }

    /** A furnace at pos with input takes two of the fuel if its fuel slot accepts it, ticks 4 times; returns fuel burnt. */
    private int burnsInFurnace(BlockPos pos, Item fuel) {
        BlockState state = game.level.m_8055_(pos);
        // The furnace is an anonymous subclass given null as its first argument; one input item in
        // slot 0 gives it something to burn fuel for.
        AbstractFurnaceBlockEntity furnace = new AbstractFurnaceBlockEntity(null, pos, state) { };
        furnace.m_142339_(game.level);
        furnace.m_6836_(0, new ItemStack(Blocks.f_50069_.m_5456_()));
        // If the fuel slot refuses the item, the method returns 0 without ticking, which is how an
        // unaltered block reads.
        if (!furnace.m_7013_(1, new ItemStack(fuel))) return 0;
        furnace.m_6836_(1, new ItemStack(fuel, 2));
        for (int i = 0; i < 4; i++) {
            AbstractFurnaceBlockEntity.m_155013_(game.level, pos, state, furnace);
        }
        // Fuel burnt is the two put in minus what remains, for example 2 − 0 = 2 in the zone with
        // burnTime 3.
        return 2 - furnace.m_8020_(1).m_41613_();
    }

    private void breakBlock(BlockPos pos) {
        game.player.f_8941_.m_9280_(pos);
    }

    private List<Item> drops(BlockPos pos) {
        // Collects the items of all item entities within one block of pos, so any other drop lying
        // that close is counted too.
        return game.level.m_45976_(ItemEntity.class, new AABB(pos).m_82400_(1.0)).stream()
                .map(e -> e.m_32055_().m_41720_()).toList();
    }
}
