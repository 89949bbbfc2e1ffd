/*
 * Exercises the machines' client screens end to end. Each test loads a game, forms a controller's
 * structure at its core and right-clicks it. It then drives the opened screen by pressing labelled
 * buttons, clicking menu slots or sending the screens' packets. open, press, click and widget all
 * act on whatever screen and menu are currently open, so only the controller opened last can be
 * driven. Block entity methods that the machines do not share through a common type are reached by
 * reflection in clientMenuMatches and shiftClickByTab.
 */
package com.solrelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.client.screen.CraftingConfiguratorScreen;
import com.solrelix.client.screen.GravityControllerScreen;
import com.solrelix.client.screen.PropertyCorrectorScreen;
import com.solrelix.client.screen.SeismicGeneratorScreen;
import com.solrelix.energy.ModEnergyStorage;
import com.solrelix.init.ModBlocks;
import com.solrelix.init.ModItems;
import com.solrelix.menu.SeismicGeneratorMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.OverrideType;
import com.solrelix.network.RemoveMatrixPacket;
import com.solrelix.network.RemovePropertyOverridePacket;
import com.solrelix.network.RemoveSpecialPropertiesPacket;
import com.solrelix.network.SeismicConfigType;
import com.solrelix.network.SetHologramColorPacket;
import com.solrelix.network.SetPropertyOverridePacket;
import com.solrelix.network.SetSeismicConfigPacket;
import com.solrelix.network.SetSpecialPropertiesPacket;
import com.solrelix.network.SetWormholePointPacket;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;

class ScreensTest {
    private ModLoader.Loaded game;

    // Job 19: each formed controller opens its screen on a right-click, and a press on the screen changes its
    // block entity (through a menu button or the screen's packet).
    @Test
    void eachScreenDrivesItsBlockEntity() {
        game = ModLoader.load("solrelix");

        // The cores sit 40 blocks apart along x, at 0, 40, 80 and 120, and every test reuses these
        // positions.
        GravityControllerBlockEntity gravity = open(ModBlocks.GRAVITY_CONTROLLER.get(), new BlockPos(0, 64, 0), GravityControllerScreen.class);
        press("0 G");
        assertEquals(0.0F, gravity.getGravityMultiplier());

        CraftingConfiguratorBlockEntity crafting = open(ModBlocks.CRAFTING_CONFIGURATOR.get(), new BlockPos(40, 64, 0), CraftingConfiguratorScreen.class);
        // The item clicked into slot 1 becomes the key of the saved matrix, and slot 7's item
        // becomes its first entry, as the assertion after Apply reads back.
        click(1, Items.f_42517_);
        click(7, Items.f_42686_);
        press("Apply");
        assertEquals(Items.f_42686_, crafting.getSavedMatrices().get(Items.f_42517_).get(0).m_41720_());

        PropertyCorrectorBlockEntity corrector = open(ModBlocks.PROPERTY_CORRECTOR.get(), new BlockPos(80, 64, 0), PropertyCorrectorScreen.class);
        click(1, ModItems.STRUCTURAL_CHASSIS.get());
        // The tick lets the screen see the item in slot 1 before the Hardness box is looked up and
        // filled with 7.5.
        game.tick();
        widget(EditBox.class, "Hardness").m_94144_("7.5");
        press("OK");
        assertEquals(7.5F, corrector.getHardnessOverrides().get(ModBlocks.STRUCTURAL_CHASSIS.get()));

        SeismicGeneratorBlockEntity seismic = open(ModBlocks.SEISMIC_GENERATOR.get(), new BlockPos(120, 64, 0), SeismicGeneratorScreen.class);
        // The generator starts with the marker zone in use, so one press of Marker is enough to
        // turn it off.
        assertTrue(seismic.isUseMarkerZone());
        press("Marker");
        assertFalse(seismic.isUseMarkerZone());
    }

    // Issue 15: a tab pressed on the screen reaches the server's menu, so a shift-click from the hotbar goes to a
    // module slot on the Modules tab and the marker goes to the marker slot on the main tab.
    @Test
    void shiftClickFollowsTheTabShown() {
        game = ModLoader.load("solrelix");
        shiftClickByTab(open(ModBlocks.GRAVITY_CONTROLLER.get(), new BlockPos(0, 64, 0), GravityControllerScreen.class));
        shiftClickByTab(open(ModBlocks.CRAFTING_CONFIGURATOR.get(), new BlockPos(40, 64, 0), CraftingConfiguratorScreen.class));
        shiftClickByTab(open(ModBlocks.PROPERTY_CORRECTOR.get(), new BlockPos(80, 64, 0), PropertyCorrectorScreen.class));
    }

    // Issue 23: data slots reach the client as shorts, yet each client menu shows the machine's stored energy,
    // capacity and hologram colour (and the Seismic Generator's bounce height) as the block entity holds them.
    @Test
    void clientMenusShowEnergyCapacityAndColour() throws ReflectiveOperationException {
        game = ModLoader.load("solrelix");
        clientMenuMatches(open(ModBlocks.CRAFTING_CONFIGURATOR.get(), new BlockPos(40, 64, 0), CraftingConfiguratorScreen.class));
        clientMenuMatches(open(ModBlocks.PROPERTY_CORRECTOR.get(), new BlockPos(80, 64, 0), PropertyCorrectorScreen.class));
        SeismicGeneratorBlockEntity seismic = open(ModBlocks.SEISMIC_GENERATOR.get(), new BlockPos(120, 64, 0), SeismicGeneratorScreen.class);
        clientMenuMatches(seismic);
        assertEquals(seismic.getBounceHeight(), ((SeismicGeneratorMenu) Minecraft.m_91087_().f_91074_.f_36096_).getBounceHeight());
        seismic.setUseMarkerZone(false);
        // With the marker zone off, a 12 by 12 by 1 layer gives an estimated pulse cost above
        // 32767, the largest short, so the equality below holds only if the client gets the full
        // value.
        seismic.setLayerDimensions(12, 12, 1);
        game.tick();
        assertTrue(seismic.getEstimatedPulseCost() > 32767);
        assertEquals(seismic.getEstimatedPulseCost(), ((SeismicGeneratorMenu) Minecraft.m_91087_().f_91074_.f_36096_).getEstimatedPulseCost());
    }

    private void clientMenuMatches(BlockEntity machine) throws ReflectiveOperationException {
        ((ModEnergyStorage) machine.getClass().getMethod("getEnergyStorage").invoke(machine)).setEnergy(40000);
        // The tick carries the new energy to the client menu before it is read.
        game.tick();
        Object menu = Minecraft.m_91087_().f_91074_.f_36096_;
        assertEquals(40000, menu.getClass().getMethod("getEnergyStored").invoke(menu));
        assertEquals(100000, menu.getClass().getMethod("getMaxEnergyStored").invoke(menu));
        assertEquals(machine.getClass().getMethod("getHologramColorStart").invoke(machine), menu.getClass().getMethod("getHologramColorStart").invoke(menu));
    }

    // Issue 22: the screens' packets change nothing for a sender beyond the 8 blocks a machine's menu allows.
    @Test
    void packetsFromBeyondReachChangeNothing() {
        game = ModLoader.load("solrelix");
        BlockPos g = new BlockPos(0, 64, 0), c = new BlockPos(40, 64, 0), p = new BlockPos(80, 64, 0), s = new BlockPos(120, 64, 0);
        GravityControllerBlockEntity gravity = open(ModBlocks.GRAVITY_CONTROLLER.get(), g, GravityControllerScreen.class);
        gravity.getInventory().setStackInSlot(2, new ItemStack(ModItems.MODULE_TUNNELING.get()));
        CraftingConfiguratorBlockEntity crafting = open(ModBlocks.CRAFTING_CONFIGURATOR.get(), c, CraftingConfiguratorScreen.class);
        click(1, Items.f_42517_);
        click(7, Items.f_42686_);
        press("Apply");
        PropertyCorrectorBlockEntity corrector = open(ModBlocks.PROPERTY_CORRECTOR.get(), p, PropertyCorrectorScreen.class);
        Item chassis = ModItems.STRUCTURAL_CHASSIS.get();
        click(1, chassis);
        // These two packets go out while open has just placed the player beside the corrector, so
        // they apply and set the values the final assertions expect to survive.
        ModMessages.sendToServer(new SetPropertyOverridePacket(p, OverrideType.HARDNESS, 7.5f));
        ModMessages.sendToServer(new SetSpecialPropertiesPacket(p, "burnTime=3"));
        SeismicGeneratorBlockEntity seismic = open(ModBlocks.SEISMIC_GENERATOR.get(), s, SeismicGeneratorScreen.class);
        // Hologram colour and message count are captured here and compared after the out-of-reach
        // packets.
        int colour = gravity.getHologramColorStart(), messages = game.player.messages.size();

        // From x 60.5 the player is 60 blocks from the gravity controller and the generator and 20
        // from the configurator and the corrector, all past the 8-block reach.
        game.player.m_6034_(60.5, 64, 0.5);
        ResourceLocation id = new ResourceLocation("solrelix", "structural_chassis");
        for (Object packet : new Object[] {new SetHologramColorPacket(g, 1, 2, 3), new SetWormholePointPacket(g, 0, 0, 0),
                new RemoveMatrixPacket(c, new ResourceLocation("minecraft", "book")), new SetPropertyOverridePacket(p, OverrideType.HARDNESS, 1f),
                new RemovePropertyOverridePacket(p, id, OverrideType.HARDNESS), new SetSpecialPropertiesPacket(p, "burnTime=9"),
                new RemoveSpecialPropertiesPacket(p, id), new SetSeismicConfigPacket(s, SeismicConfigType.USE_MARKER_ZONE, 0f)}) {
            ModMessages.sendToServer(packet);
        }
        assertEquals(colour, gravity.getHologramColorStart());
        assertEquals(messages, game.player.messages.size(), "no wormhole reply");
        assertTrue(crafting.getSavedMatrices().containsKey(Items.f_42517_));
        assertEquals(7.5F, corrector.getHardnessOverrides().get(ModBlocks.STRUCTURAL_CHASSIS.get()));
        // Only burnTime=3 from the in-reach packet remains; the burnTime=9 and the removal sent
        // from afar left it untouched.
        assertEquals(Map.of("burnTime", "3"), corrector.getAllSpecialProperties().get(chassis));
        assertTrue(seismic.isUseMarkerZone());
    }

    private void shiftClickByTab(BlockEntity machine) {
        // Index of the first of the menu's last nine slots, used as the hotbar: with N slots it is
        // N minus 9, and each item is put into inventory slot 0 before the quick move clicks this
        // index.
        int hotbar = game.player.f_36096_.f_38839_.size() - 9;
        // Switching tabs through press ticks the game, so the server's menu knows the tab before
        // the quick move is sent.
        press("Modules");
        game.player.m_150109_().f_35974_.set(0, new ItemStack(ModItems.MODULE_HOLO_PROJECTOR.get()));
        game.player.f_36096_.m_150399_(hotbar, 0, ClickType.QUICK_MOVE, game.player);
        press("Main");
        game.player.m_150109_().f_35974_.set(0, new ItemStack(ModItems.QUANTUM_MARKER.get()));
        game.player.f_36096_.m_150399_(hotbar, 0, ClickType.QUICK_MOVE, game.player);
        try {
            assertTrue((Boolean) machine.getClass().getMethod("hasModule", Item.class).invoke(machine, ModItems.MODULE_HOLO_PROJECTOR.get()));
            // The marker moved while the Main tab is shown must end up as the machine's marker
            // stack.
            assertEquals(ModItems.QUANTUM_MARKER.get(), ((ItemStack) machine.getClass().getMethod("getMarkerStack").invoke(machine)).m_41720_());
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked so the helper needs no throws clause.
            throw new IllegalStateException(e);
        }
    }

    // Forms the controller's structure, then the player walks up to it and right-clicks it.
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> T open(Block controller, BlockPos core, Class<? extends Screen> screen) {
        TestWorld.form(game, controller, core, Direction.NORTH);
        BlockEntity be = game.level.m_7702_(core);
        assertTrue(TestWorld.formed(be));
        // Stands the player 4.5 blocks south of the core's centre, within reach, then right-clicks
        // the south face.
        game.player.m_6034_(core.m_123341_() + 0.5, core.m_123342_(), core.m_123343_() + 4.5);
        game.level.m_8055_(core).m_60664_(game.level, game.player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(core), Direction.SOUTH, core, false));
        // The client screen of the expected class shows the click worked; the unchecked cast on
        // return relies on the caller naming the right block entity type.
        assertInstanceOf(screen, Minecraft.m_91087_().f_91080_);
        return (T) be;
    }

    // A click on a slot of the open menu with one item on the cursor (the phantom slots keep a copy).
    private void click(int slot, Item carried) {
        game.player.f_36096_.m_142503_(new ItemStack(carried));
        game.player.f_36096_.m_150399_(slot, 0, ClickType.PICKUP, game.player);
        // The cursor is emptied afterwards so nothing stays carried into the next click or tab
        // change.
        game.player.f_36096_.m_142503_(ItemStack.f_41583_);
    }

    // The first widget of that kind with that label on the open screen, as drawn in the current frame.
    private <W extends AbstractWidget> W widget(Class<W> type, String label) {
        Screen open = Minecraft.m_91087_().f_91080_;
        // The screen is rendered once before the search; if no child matches, an AssertionError
        // naming the label ends the test.
        open.m_88315_(new GuiGraphics(), 0, 0, 0);
        return open.m_6702_().stream().filter(w -> type.isInstance(w) && ((AbstractWidget) w).m_6035_().getString().equals(label))
                .map(type::cast).findFirst().orElseThrow(() -> new AssertionError("no " + label));
    }

    private void press(String label) {
        // The first tick lets server-side changes reach the screen before the button is found; the
        // second handles whatever the press sends before the caller asserts.
        game.tick();
        Button button = widget(Button.class, label);
        // A hidden or disabled button fails here instead of being pressed with no visible effect.
        assertTrue(button.f_93623_ && button.f_93624_, label + " shown and enabled");
        button.m_5691_();
        game.tick();
    }
}
