package com.solrelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.client.screen.CraftingConfiguratorScreen;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class CraftingConfiguratorTest {
    /**
     * INSIDE (12, 64, 12) lies within the zone marked in setUp, (10, 64, 10) to (14, 66, 14);
     * OUTSIDE (30, 64, 30) does not.
     */
    private static final BlockPos CORE = new BlockPos(0, 64, 0);
    private static final BlockPos INSIDE = new BlockPos(12, 64, 12);
    private static final BlockPos OUTSIDE = new BlockPos(30, 64, 30);
    private static final Item FRUIT = Items.f_42730_;
    private static final Item STAR = Items.f_42686_;
    private static final Item BOOK = Items.f_42517_;

    private ModLoader.Loaded game;
    private ServerPlayer player;
    private CraftingConfiguratorBlockEntity be;
    private CraftingConfiguratorScreen screen;
    private AbstractContainerMenu menu;

    // Job 8: target into the grid, edit and save a matrix, activate; grids in the zone craft it, outside stay vanilla;
    // the block entity keeps its state through save/load; the Matrices tab removes the matrix (RemoveMatrixPacket).
    @Test
    void savedMatrixOverridesCraftingInsideTheZoneOnly() {
        setUp();
        // The 3x1 recipe loads into the top row, slots 7-9. Slot 10 starts row two and stays
        // empty.
        click(1, STAR);
        assertEquals(List.of(FRUIT, FRUIT, FRUIT, Items.f_41852_), List.of(item(7), item(8), item(9), item(10)));
        // Slot 8 is the middle of the top row, so the saved pattern is fruit, book, fruit.
        click(8, BOOK);
        press("Apply");
        // Apply also clears the target slot.
        assertTrue(menu.m_38853_(1).m_7993_().m_41619_());
        assertEquals(List.of(FRUIT, BOOK, FRUIT), be.getSavedMatrices().get(STAR).subList(0, 3).stream().map(ItemStack::m_41720_).toList());
        // One changed slot costs 300.
        assertEquals(300, be.getEnergyCostFor(STAR));

        // Button labels show the current state: pressing "OFF" starts the configurator and "ON"
        // stops it.
        press("OFF");
        assertTrue(be.isActive());
        // Inside the zone only the saved pattern crafts the star and the vanilla pattern gives
        // nothing. Outside it is the reverse.
        assertEquals(STAR, craft(INSIDE, FRUIT, BOOK, FRUIT).m_41720_());
        assertTrue(craft(INSIDE, FRUIT, FRUIT, FRUIT).m_41619_());
        assertEquals(STAR, craft(OUTSIDE, FRUIT, FRUIT, FRUIT).m_41720_());
        assertTrue(craft(OUTSIDE, FRUIT, BOOK, FRUIT).m_41619_());
        CraftingContainer seen = (CraftingContainer) grid(INSIDE, FRUIT, FRUIT, FRUIT).m_38853_(1).f_40218_;
        assertTrue(game.level.m_7465_().m_44015_(RecipeType.f_44107_, seen, game.level).isEmpty()); // any lookup

        // taking the result uses up the grid
        CraftingMenu grid = grid(INSIDE, FRUIT, BOOK, FRUIT);
        // Slot 0 is the result. After taking it, the book in grid slot 2 is used up.
        grid.m_150399_(0, 0, ClickType.PICKUP, player);
        assertEquals(STAR, grid.m_142621_().m_41720_());
        assertTrue(grid.m_38853_(2).m_7993_().m_41619_());

        // saved and loaded again (the chunk reloads): the configurator keeps its state and its zone
        CraftingConfiguratorBlockEntity loaded = new CraftingConfiguratorBlockEntity(CORE, be.m_58900_());
        loaded.m_142466_(be.m_187482_());
        game.level.m_151523_(loaded);
        assertTrue(loaded.isActive() && loaded.isStructureComplete());
        assertEquals(be.getEnergyStorage().getEnergyStored(), loaded.getEnergyStorage().getEnergyStored());
        assertEquals(be.getEnergyCost(), loaded.getEnergyCost());
        // Later crafts and the screen must go through the loaded instance, so be is replaced.
        be = loaded;
        assertEquals(STAR, craft(INSIDE, FRUIT, BOOK, FRUIT).m_41720_());
        assertTrue(craft(INSIDE, FRUIT, FRUIT, FRUIT).m_41619_());
        openScreen(CORE);

        press("Matrices");
        Button tab = button("Matrices"); // drawn at (left + 152, top - 22); the first matrix cell at (left + 40, top + 40)
        // Undoing the tab's offsets gives left and top. Adding 48 = 40 + 8 puts the click 8 pixels
        // inside the first matrix cell.
        screen.m_6375_(tab.m_252754_() - 152 + 48, tab.m_252907_() + 22 + 48, 0);
        press("Remove");
        assertTrue(be.getSavedMatrices().isEmpty());
        assertTrue(craft(INSIDE, FRUIT, BOOK, FRUIT).m_41619_());
        assertEquals(STAR, craft(INSIDE, FRUIT, FRUIT, FRUIT).m_41720_());
    }

    // Reset restores the vanilla matrix and Apply is disabled on it; a target with no
    // vanilla recipe starts empty, costs five times as much, is listed once, and crafts in the zone; an inactive zone changes nothing.
    @Test
    void resetAndTargetWithoutVanillaRecipe() {
        setUp();
        click(1, STAR);
        // Slot 9 is the last top-row cell. Reset must put the fruit back there, and Apply stays
        // disabled while the grid matches vanilla.
        click(9, BOOK);
        press("Reset");
        assertEquals(FRUIT, item(9));
        assertFalse(button("Apply").f_93623_);

        click(1, BOOK);
        // The book has no vanilla recipe here, so its matrix starts empty.
        assertTrue(menu.m_38853_(7).m_7993_().m_41619_());
        click(7, STAR);
        click(8, STAR);
        press("Apply");
        // Two changed slots at 300 each, times 5 without a vanilla recipe: 3000.
        assertEquals(2 * 300 * 5, be.getEnergyCostFor(BOOK));
        assertTrue(be.getUnbackedTargets().contains(BOOK));
        assertEquals(1, game.level.m_7465_().m_44013_(RecipeType.f_44107_).stream()
                .filter(r -> r.m_8043_(game.level.m_9598_()).m_150930_(BOOK)).count(), "listed once");

        // STAR, STAR, null fills grid slots 1 and 2. Nothing crafts while the configurator is off.
        assertTrue(craft(INSIDE, STAR, STAR, null).m_41619_()); // inactive: no override yet
        press("OFF");
        assertEquals(BOOK, craft(INSIDE, STAR, STAR, null).m_41720_());
        assertTrue(craft(OUTSIDE, STAR, STAR, null).m_41619_());

        press("ON");
        assertFalse(be.isActive());
        assertTrue(craft(INSIDE, STAR, STAR, null).m_41619_());
    }

    // Issue 16: a shaped recipe narrower than the grid loads in its own shape (2x2, 1x2), counts as unmodified in it,
    // and a changed grid costs by its changed slots alone (saved cost, active cost, modified-slot count).
    @Test
    void narrowShapedRecipesLoadInTheirShape() {
        setUp();
        Item square = Items.f_42690_;
        Item column = Items.f_42446_;
        game.level.m_7465_().m_44024_(List.of(shaped("square", 2, 2, FRUIT, square), shaped("column", 1, 2, BOOK, column)));
        click(1, column);
        // The 1x2 column sits in the first column: slots 7 and 10 (7 + 3).
        assertEquals(List.of(BOOK, Items.f_41852_, Items.f_41852_, BOOK), List.of(item(7), item(8), item(9), item(10)));
        assertFalse(button("Apply").f_93623_);

        click(1, square);
        // The 2x2 square fills 7, 8, 10 and 11, and leaves 9 and 12 empty.
        assertEquals(List.of(FRUIT, FRUIT, Items.f_41852_, FRUIT, FRUIT, Items.f_41852_),
                List.of(item(7), item(8), item(9), item(10), item(11), item(12)));
        assertFalse(button("Apply").f_93623_);
        int zoneCost = be.getEnergyCost();
        // Slot 9 lies outside the square's shape. Filling it is the one changed slot, costing 300
        // and raising the zone cost by the same.
        click(9, BOOK);
        press("Apply");
        assertEquals(300, be.getEnergyCostFor(square));
        assertEquals(zoneCost + 300, be.getEnergyCost());
        assertEquals(1, be.getModifiedSlotsCount());
    }

    private static ShapedRecipe shaped(String id, int width, int height, Item ingredient, Item result) {
        // Every cell of the width-by-height shape holds the same ingredient.
        return new ShapedRecipe(new ResourceLocation("minecraft", id), "", CraftingBookCategory.MISC, width, height,
                NonNullList.m_122780_(width * height, Ingredient.m_43929_(ingredient)), new ItemStack(result));
    }

    // A second configurator whose zone overlaps the active one's refuses to start: emergency shutdown instead,
    // and its Operator Router does not restart it into the overlap after the cooldown.
    @Test
    void overlappingZoneRefusesToStart() {
        setUp();
        press("OFF");
        assertTrue(be.isActive());
        BlockPos core = new BlockPos(40, 64, 0);
        BlockPos port = TestWorld.form(game, ModBlocks.CRAFTING_CONFIGURATOR.get(), core, Direction.NORTH);
        for (int i = 0; i < 200; i++) TestWorld.feed(game.level, port, 500);
        // This zone shares only the block (14, 64, 14) with the first zone, which runs from 10 to
        // 14 in x and z.
        markZone(new BlockPos(14, 64, 14), new BlockPos(20, 64, 20));
        openScreen(core);
        // Menu slot 43 is hotbar slot 0, where markZone left the marker. On tab 0, quick-move puts
        // it in configurator slot 0.
        menu.m_150399_(43, 0, ClickType.QUICK_MOVE, player);
        press("Modules");
        player.m_150109_().m_6836_(0, new ItemStack(ModItems.MODULE_OPERATOR_ROUTER.get()));
        // On the Modules tab the same quick-move sends the router to module slots 2-6.
        menu.m_150399_(43, 0, ClickType.QUICK_MOVE, player);
        press("Main");
        press("OFF");
        CraftingConfiguratorBlockEntity second = (CraftingConfiguratorBlockEntity) game.level.m_7702_(core);
        assertTrue(second.hasModule(ModItems.MODULE_OPERATOR_ROUTER.get()));
        assertFalse(second.isActive());
        assertTrue(second.isOverloaded() && second.getCooldownTicks() > 0);
        assertTrue(be.isActive());

        // The first configurator must stay active and the second off across all 130 ticks.
        for (int i = 0; i < 130; i++) game.tick();
        assertTrue(be.isActive());
        assertFalse(second.isActive(), "not restarted into the overlapping zone");
    }

    // A fresh world with a recipe (three chorus fruits in a row make a nether star), a formed configurator fed with
    // energy, a Quantum Marker zone put into it, and its screen open.
    private void setUp() {
        game = ModLoader.load("solrelix");
        player = game.player;
        // Three fruit ingredients, 3 wide and 1 high, make the recipe a single row.
        NonNullList<Ingredient> row = NonNullList.m_122780_(3, Ingredient.m_43929_(FRUIT));
        game.level.m_7465_().m_44024_(List.of(new ShapedRecipe(new ResourceLocation("minecraft", "star"), "",
                CraftingBookCategory.MISC, 3, 1, row, new ItemStack(STAR))));
        BlockPos port = TestWorld.form(game, ModBlocks.CRAFTING_CONFIGURATOR.get(), CORE, Direction.NORTH);
        be = (CraftingConfiguratorBlockEntity) game.level.m_7702_(CORE);
        assertTrue(be.isStructureComplete());
        for (int i = 0; i < 200; i++) TestWorld.feed(game.level, port, 500);

        ResourceLocation unlock = new ResourceLocation("solrelix", "exclusion_zone"); // the marker's unlock
        player.m_8960_().m_135988_(player.m_20194_().m_129889_().m_136041_(unlock), "exclusion_zone");
        markZone(new BlockPos(10, 64, 10), new BlockPos(14, 66, 14));

        openScreen(CORE);
        // Hotbar slot 0 is menu slot 43. Quick-move puts the marker from there into configurator
        // slot 0.
        menu.m_150399_(43, 0, ClickType.QUICK_MOVE, player);
        assertEquals(ModItems.QUANTUM_MARKER.get(), be.getMarkerStack().m_41720_());
    }

    // The player walks up to the controller and right-clicks it.
    private void openScreen(BlockPos core) {
        // 4.5 in z puts the player 4 blocks from the core's centre, on the south side that the hit
        // face names.
        player.m_6034_(core.m_123341_() + 0.5, core.m_123342_(), core.m_123343_() + 4.5);
        game.level.m_8055_(core).m_60664_(game.level, player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(core), Direction.SOUTH, core, false));
        screen = (CraftingConfiguratorScreen) Minecraft.m_91087_().f_91080_;
        menu = player.f_36096_;
    }

    // A new Quantum Marker in hand (hotbar slot 0) used on a, then sneaking on b.
    private void markZone(BlockPos a, BlockPos b) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.QUANTUM_MARKER.get()));
        for (BlockPos pos : List.of(a, b)) {
            player.m_20260_(pos == b);
            player.m_21120_(InteractionHand.MAIN_HAND).m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false)));
        }
        // Sneaking is reset so later uses are not made while sneaking.
        player.m_20260_(false);
    }

    // A click on a configurator slot with the item (one copy in a phantom slot) on the cursor.
    private void click(int slot, Item carried) {
        // A phantom click never changes the cursor, so it is cleared afterwards or the item would
        // stay carried into later clicks.
        menu.m_142503_(new ItemStack(carried));
        menu.m_150399_(slot, 0, ClickType.PICKUP, player);
        menu.m_142503_(ItemStack.f_41583_);
    }

    private Item item(int slot) {
        return menu.m_38853_(slot).m_7993_().m_41720_();
    }

    // The open screen's button with this label, as drawn in the next frame.
    private Button button(String label) {
        game.tick();
        Screen open = Minecraft.m_91087_().f_91080_;
        open.m_88315_(new GuiGraphics(), 0, 0, 0);
        return open.m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().equals(label))
                .map(w -> (Button) w).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    private void press(String label) {
        Button b = button(label);
        assertTrue(b.f_93623_ && b.f_93624_, label + " shown and enabled");
        b.m_5691_();
        game.tick();
    }

    // A crafting table's grid at pos with the top row filled (null: empty slot).
    private CraftingMenu grid(BlockPos pos, Item... top) {
        // The level access at pos is what puts this grid inside or outside the zone.
        CraftingMenu grid = new CraftingMenu(99, player.m_150109_(), ContainerLevelAccess.m_39289_(game.level, pos));
        for (int i = 0; i < top.length; i++) {
            // Slots 1-3 are the grid's top row; slot 0 is the result.
            if (top[i] != null) grid.m_38853_(1 + i).m_5852_(new ItemStack(top[i]));
        }
        return grid;
    }

    private ItemStack craft(BlockPos pos, Item... top) {
        // This reads the result without taking it, so the grid keeps its items.
        return grid(pos, top).m_38853_(0).m_7993_();
    }
}
