/*
 * Draws and drives the client side of a crafting configurator menu: a framed panel with an energy
 * bar and one of four tab views (recipe and zone info, modules with hologram gradient colour
 * fields, a scrollable grid of saved matrices with a detail view, and overload statistics), chosen
 * by the menu's activeTab. Tab, toggle, reset and apply buttons report to the server as container
 * button clicks, while colour changes and matrix removal go out as ModMessages packets carrying
 * the block entity position. The matrices selection, scroll column and drag flag are shared
 * between the draw method and the mouse handlers, which each rebuild the same grid layout from the
 * block entity's saved matrices so that hit tests line up with what was drawn.
 */
package com.solrelix.client.screen;

import com.solrelix.init.ModItems;
import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.menu.CraftingConfiguratorMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.RemoveMatrixPacket;
import com.solrelix.network.SetHologramColorPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every read of f_97732_ goes through the menu object passed to the constructor, and most drawing
 * reads live values from it or its blockEntity each frame instead of caching them.
 */
public class CraftingConfiguratorScreen extends AbstractContainerScreen<CraftingConfiguratorMenu> {

    // ─── Dimensions ───
    private static final int BG_WIDTH = 300;
    /**
     * Panel size 300 by 270; all widget and draw positions below are offsets inside this box.
     */
    private static final int BG_HEIGHT = 270;

    // ─── Boutons ───
    private Button btnToggle;
    private Button btnReset;
    private Button btnApply;
    private Button btnTabMain;
    private Button btnTabModules;
    private Button btnTabMatrices;
    /**
     * The four tab buttons map to tab ids 0 to 3 through switchTab.
     */
    private Button btnTabState;

    // ─── Matrices tab state ───
    private Item selectedMatrixItem = null;
    /**
     * First visible column of the matrices grid; the draw pass clamps it to maxScroll, and
     * updateScrollFromMouse sets it.
     */
    private int scrollColumn = 0;
    /**
     * Set when a press lands on the matrices scroll bar and cleared on any mouse release, so drags
     * only scroll after starting on the bar.
     */
    private boolean draggingScrollbar = false;
    /**
     * Its f_93624_ flag is true only while tab 2 is open with a matrix selected; switchTab, the
     * draw pass and the click handler all keep that rule.
     */
    private Button btnRemoveMatrix;

    private EditBox hologramColor1Input; // gradient start
    private EditBox hologramColor2Input; // gradient end
    private EditBox hologramColorMidInput; // gradient middle
    private Button btnApplyHologramColors;

    // Grid layout for the Matrices tab
    private static final int MATRIX_GRID_X = 40;
    /**
     * Items fill the grid column by column: index i goes to column i / 3 and row i % 3, so 5
     * visible columns show 15 items, with 20 px between 16 px slots.
     */
    private static final int MATRIX_GRID_Y = 40;
    private static final int MATRIX_CELL = 20;
    private static final int MATRIX_VISIBLE_COLS = 5;
    private static final int MATRIX_VISIBLE_ROWS = 3;
    private static final int DETAIL_X = 160;
    /**
     * Anchor shared by the Remove button and the selected-matrix detail view, which starts 22 px
     * lower.
     */
    private static final int DETAIL_Y = 17;

    public CraftingConfiguratorScreen(CraftingConfiguratorMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
        this.f_97726_ = BG_WIDTH;
        this.f_97727_ = BG_HEIGHT;
        // 270 - 107 gives 163, the same row the separator drawn in the background pass sits on.
        this.f_97731_ = BG_HEIGHT - 107;
        this.f_97728_ = 10;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int x = this.f_97735_;
        int y = this.f_97736_;

        // ─── Onglets (en haut) ───
        btnTabMain = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.tab.main"), b -> switchTab(0))
                .m_252794_(x + 28, y - 22).m_253046_(60, 20).m_253136_();
        // Tab buttons sit 22 px above the panel, 62 px apart.
        btnTabModules = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.tab.modules"), b -> switchTab(1))
                .m_252794_(x + 90, y - 22).m_253046_(60, 20).m_253136_();
        btnTabMatrices = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.tab.matrices"), b -> switchTab(2))
                .m_252794_(x + 152, y - 22).m_253046_(60, 20).m_253136_();
        btnTabState = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.tab.state"), b -> switchTab(3))
                .m_252794_(x + 214, y - 22).m_253046_(65, 20).m_253136_();

        // ─── Boutons Toggle et Reset : à DROITE ───
        btnToggle = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.status.off"), b -> sendButtonClick(0))
                .m_252794_(x + 245, y + 20).m_253046_(42, 15).m_253136_();

        // Toggle starts with the off label; the draw pass rewrites its label every frame from
        // isActive.
        btnReset = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.button.reset"), b -> sendButtonClick(1))
                .m_252794_(x + 245, y + 37).m_253046_(42, 15).m_253136_();

        // ─── Bouton Apply Recipe ───
        btnApply = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.button.apply"), b -> sendButtonClick(2))
                .m_252794_(x + 180, y + 60).m_253046_(57, 15).m_253136_();

        // ─── Bouton Remove dans l'onglet Matrices ───
        btnRemoveMatrix = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.button.remove"), b -> removeSelectedMatrix())
                .m_252794_(x + DETAIL_X, y + DETAIL_Y).m_253046_(70, 16).m_253136_();
        // Cleared at creation because nothing is selected yet.
        btnRemoveMatrix.f_93624_ = false;

        // ─── Inputs couleurs holographiques (Start / Mid / End) ───
        hologramColor1Input = new EditBox(this.f_96547_, x + 115, y + 82, 60, 14, Component.m_237115_("gui.solrelix.crafting_configurator.holo.color1"));
        // The filter accepts zero to six hex digits, so the field can be empty; parseHexSafe and
        // applyHologramColors both have to cope with that.
        hologramColor1Input.m_94199_(6);
        hologramColor1Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        // Seeded from the menu as six upper-case hex digits, e.g. 0x00FF80 becomes "00FF80".
        hologramColor1Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorStart()));

        hologramColor2Input = new EditBox(this.f_96547_, x + 115, y + 100, 60, 14, Component.m_237115_("gui.solrelix.crafting_configurator.holo.color2"));
        hologramColor2Input.m_94199_(6);
        hologramColor2Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hologramColor2Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorEnd()));

        hologramColorMidInput = new EditBox(this.f_96547_, x + 115, y + 118, 60, 14, Component.m_237115_("gui.solrelix.crafting_configurator.holo.mid"));
        hologramColorMidInput.m_94199_(6);
        hologramColorMidInput.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hologramColorMidInput.m_94144_(String.format("%06X", this.f_97732_.getHologramColorMid()));

        btnApplyHologramColors = Button.m_253074_(Component.m_237115_("gui.solrelix.crafting_configurator.holo.apply"),
                        b -> applyHologramColors())
                .m_252794_(x + 50, y + 136).m_253046_(70, 16).m_253136_();

        // Each widget is registered once here; later code only changes its flags and label.
        m_142416_(btnTabMain);
        m_142416_(btnTabModules);
        m_142416_(btnTabState); // À droite
        m_142416_(btnToggle);
        m_142416_(btnReset);
        m_142416_(btnTabMatrices);
        m_142416_(btnApply);
        m_142416_(btnRemoveMatrix);

        m_142416_(hologramColor1Input);
        m_142416_(hologramColor2Input);
        m_142416_(hologramColorMidInput);
        m_142416_(btnApplyHologramColors);

        // Called last so every widget it touches already exists; it also sends tab id 10 to the
        // server and resets the view to the main tab whenever this method runs.
        switchTab(0);
    }

    /**
     * The tab is stored on the client menu and also sent as button id 10 + tabId (10 main, 11
     * modules, 12 matrices, 13 state). Leaving tab 2 drops the matrix selection, so the Remove
     * button can only come back with a fresh click on that tab.
     */
    private void switchTab(int tabId) {
        this.f_97732_.activeTab = tabId;
        sendButtonClick(10 + tabId);
        boolean isMain = tabId == 0;
        btnToggle.f_93624_ = isMain;
        btnReset.f_93624_ = isMain;
        // This value only lasts until the next frame, because the draw pass recomputes f_93623_
        // from isRecipeModified and hasTargetItem.
        btnApply.f_93623_ = isMain && this.f_97732_.isRecipeModified();
        btnApply.f_93624_ = isMain;
        if (tabId != 2) {
            selectedMatrixItem = null;
        }
        btnRemoveMatrix.f_93624_ = (tabId == 2 && selectedMatrixItem != null);
    }

    /**
     * Button ids in use: 0 toggle, 1 reset, 2 apply, 10 to 13 tabs; the packet carries the menu's
     * f_38840_ so the server can match it to the open container.
     */
    private void sendButtonClick(int id) {
        Minecraft.m_91087_().f_91074_.f_108617_.m_104955_(
                new ServerboundContainerButtonClickPacket(this.f_97732_.f_38840_, id)
        );
    }

    /**
     * Nothing is removed locally; the packet asks the server, and the grid changes only when
     * getSavedMatrices is read again on a later frame.
     */
    private void removeSelectedMatrix() {
        if (selectedMatrixItem == null) return;
        if (this.f_97732_.blockEntity == null) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(selectedMatrixItem);
        // A registry miss skips the packet but still clears the selection below.
        if (id != null) {
            ModMessages.sendToServer(
                    new RemoveMatrixPacket(
                            this.f_97732_.blockEntity.m_58899_(), id));
        }
        selectedMatrixItem = null;
        btnRemoveMatrix.f_93624_ = false;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // ─── Gestion de la visibilité du champ couleur ───
        boolean hasHolo = f_97732_.blockEntity != null && f_97732_.blockEntity.hasModule(ModItems.MODULE_HOLO_PROJECTOR.get());
        hologramColor1Input.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        hologramColor2Input.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        hologramColorMidInput.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        btnApplyHologramColors.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;

        int x = this.f_97735_;
        int y = this.f_97736_;

        // ─── Fond principal ───
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, 0xFF2B2B36);
        // A second fill 2 px inside the first leaves a 2 px border in the outer colour.
        graphics.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + f_97727_ - 2, 0xFF1C1C24);

        // Séparateur avant l'inventaire
        graphics.m_280509_(x + 2, y + 165, x + f_97726_ - 2, y + 163, 0xFFFFFFFF);

        // ─── Barre d'énergie ───
        int energyBarX = x + 10;
        int energyBarY = y + 20;
        int energyBarW = 16;
        int energyBarH = 130;
        graphics.m_280509_(energyBarX, energyBarY, energyBarX + energyBarW, energyBarY + energyBarH, 0xFF0A0A0F);
        int energy = f_97732_.getEnergyStored();
        // The floor of 1 keeps the division below from dividing by zero when the maximum is 0.
        int maxEnergy = Math.max(1, f_97732_.getMaxEnergyStored());
        // Fill is proportional and grows upward from the bottom, e.g. 5000 of 20000 gives 130 *
        // 0.25 = 32.5, rounded to 33 px, so the fill starts 97 px below the bar top.
        int energyFill = Math.round(energyBarH * ((float) energy / maxEnergy));
        graphics.m_280509_(energyBarX, energyBarY + (energyBarH - energyFill), energyBarX + energyBarW, energyBarY + energyBarH, 0xFFE0553C);

        // ─── Boutons ───
        btnToggle.m_93666_(Component.m_237115_(
                f_97732_.isActive()
                        ? "gui.solrelix.crafting_configurator.status.on"
                        : "gui.solrelix.crafting_configurator.status.off"));

        // Recomputed every frame on every tab, overriding what switchTab set.
        btnApply.f_93623_ = this.f_97732_.isRecipeModified() && this.f_97732_.hasTargetItem();

        // ─── TAB 0 : Main UI (Grid Recette, Status, Zone, Slots) ───
        if (this.f_97732_.activeTab == 0) {
            graphics.m_280509_(x + 35, y + 24, x + 54, y + 43, 0xFF40404A);
            graphics.m_280509_(x + 36, y + 25, x + 52, y + 41, 0xFF1C1C24);

            graphics.m_280509_(x + 35, y + 54, x + 54, y + 73, 0xFF40404A);
            graphics.m_280509_(x + 36, y + 55, x + 52, y + 71, 0xFF1C1C24);

            if (f_97732_.hasTargetItem()) {
                // Draws a 3x3 frame grid at an 18 px pitch only once a target item is present;
                // otherwise two hint lines take its place.
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        int cellX = x + 120 + col * 18;
                        int cellY = y + 25 + row * 18;
                        graphics.m_280509_(cellX - 1, cellY - 1, cellX + 17, cellY + 17, 0xFF40404A);
                        graphics.m_280509_(cellX, cellY, cellX + 16, cellY + 16, 0xFF1C1C24);
                    }
                }
            } else {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.place_item").getString(),
                        x + 115, y + 30, 0x808080, false);
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.place_item_hint").getString(),
                        x + 115, y + 40, 0x808080, false);
            }

            String statusKey = f_97732_.isActive()
                    ? "gui.solrelix.crafting_configurator.status.active"
                    : "gui.solrelix.crafting_configurator.status.inactive";
            graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.status.label").getString() + " " + Component.m_237115_(statusKey).getString(),
                    x + 36, y + 115, 0xE0E0E0, false);

            // Menu slot 0 is read as the marker; with both points set the zone size and the two
            // points are shown, and with only one point set nothing is drawn here.
            ItemStack marker = this.f_97732_.m_38853_(0).m_7993_();
            if (!marker.m_41619_()) {
                BlockPos pointA = QuantumMarkerItem.getPointA(marker);
                BlockPos pointB = QuantumMarkerItem.getPointB(marker);

                if (pointA != null && pointB != null) {
                    // Sizes are inclusive of both ends, e.g. x = 10 and x = 4 give |6| + 1 = 7.
                    int sizeX = Math.abs(pointA.m_123341_() - pointB.m_123341_()) + 1;
                    int sizeY = Math.abs(pointA.m_123342_() - pointB.m_123342_()) + 1;
                    int sizeZ = Math.abs(pointA.m_123343_() - pointB.m_123343_()) + 1;

                    graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.zone_size", sizeX, sizeY, sizeZ).getString(),
                            x + 180, y + 115, 0xA0A0FF, false);
                    graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.point_a", pointA.m_123344_()).getString(),
                            x + 180, y + 128, 0x8080FF, false);
                    graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.point_b", pointB.m_123344_()).getString(),
                            x + 180, y + 141, 0x8080FF, false);
                }
            } else {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.no_marker").getString(),
                        x + 180, y + 128, 0x808080, false);
            }

            graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.modified_slots", f_97732_.getModifiedSlotsCount()).getString(),
                    x + 36, y + 128, 0xA0A0FF, false);
            graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.energy_cost", f_97732_.getEnergyCost()).getString(),
                    x + 36, y + 141, 0xFFAA00, false);

            if (!f_97732_.hasTargetItem()) {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.place_item").getString(),
                        x + 60, y + 60, 0x808080, false);
            }

            // Warning d'overload
            if (f_97732_.isOverloaded()) {
                int warnX = x + 280;
                int warnY = y + 5;
                // Game time drives a blink: ticks 0 to 9 of every 20 draw red, 10 to 19 orange,
                // e.g. time 1234 gives 14, which is orange.
                long time = Minecraft.m_91087_().f_91073_.m_46467_();
                int color = (time % 20) < 10 ? 0xFFFF3333 : 0xFFFFAA00;
                graphics.m_280509_(warnX, warnY, warnX + 12, warnY + 12, 0xFF000000);
                graphics.m_280509_(warnX + 1, warnY + 1, warnX + 11, warnY + 11, color);
                graphics.m_280509_(warnX + 5, warnY + 3, warnX + 7, warnY + 7, 0xFF000000);
                graphics.m_280509_(warnX + 5, warnY + 8, warnX + 7, warnY + 9, 0xFF000000);
                // The label starts 60 px left of the 12 px icon, at the top right of the panel.
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.overload").getString(), warnX - 60, warnY + 2, 0xFFFF3333, false);
            }

        } else if (this.f_97732_.activeTab == 1) {
            // --- TAB 1 : MODULES ---
            graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.modules.title").getString(), x + 58, y + 20, 0xE0E0E0, false);

            // Only frames for five module slots at an 18 px pitch are drawn here.
            for (int i = 0; i < 5; i++) {
                int slotX = x + 58 + i * 18;
                int slotY = y + 40;
                graphics.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF40404A);
                graphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, 0xFF1C1C24);
            }

            // Section Holographic Projector Config - Gradient Colors
            if (hasHolo) {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.holo.projector").getString(),
                        x + 50, y + 70, 0xA0A0FF, false);
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.holo.gradient1").getString(),
                        x + 50, y + 84, 0xE0E0E0, false);
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.holo.gradient2").getString(),
                        x + 50, y + 102, 0xE0E0E0, false);
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.holo.mid_label").getString(),
                        x + 50, y + 120, 0xE0E0E0, false);

                // Preview swatch for middle color
                int midColor = parseHexSafe(hologramColorMidInput.m_94155_(), f_97732_.getHologramColorMid());
                graphics.m_280509_(x + 179, y + 118, x + 193, y + 132, 0xFF000000 | midColor);

                // Preview swatches for input colors (small preview)
                int color1 = parseHexSafe(hologramColor1Input.m_94155_(), f_97732_.getHologramColorStart());
                int color2 = parseHexSafe(hologramColor2Input.m_94155_(), f_97732_.getHologramColorEnd());
                graphics.m_280509_(x + 179, y + 82, x + 193, y + 96, 0xFF000000 | color1);
                graphics.m_280509_(x + 179, y + 100, x + 193, y + 114, 0xFF000000 | color2);
            }

        } else if (this.f_97732_.activeTab == 2) {
            // --- TAB 2 : MATRICES ---
            graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.matrices.title").getString(),
                    x + 36, y + 20, 0xE0E0E0, false);

            // Order comes from the map's key set; the click and drag handlers rebuild the list the
            // same way, so hits only match drawn slots while that order stays the same between
            // calls.
            List<Item> items = new ArrayList<>(f_97732_.blockEntity.getSavedMatrices().keySet());
            int totalItems = items.size();
            // Columns are ceil(n / 3), e.g. 16 items give 6 columns and maxScroll 1; the clamp
            // pulls scrollColumn back when entries are removed.
            int totalColumns = (int) Math.ceil(totalItems / (double) MATRIX_VISIBLE_ROWS);
            int maxScroll = Math.max(0, totalColumns - MATRIX_VISIBLE_COLS);
            scrollColumn = Math.min(scrollColumn, maxScroll);

            for (int i = 0; i < items.size(); i++) {
                int visCol = i / MATRIX_VISIBLE_ROWS;
                int row = i % MATRIX_VISIBLE_ROWS;
                // Skips items whose column lies outside the five columns starting at scrollColumn.
                if (visCol < scrollColumn || visCol >= scrollColumn + MATRIX_VISIBLE_COLS) continue;
                int colIdx = visCol - scrollColumn;
                int slotX = x + MATRIX_GRID_X + colIdx * MATRIX_CELL;
                int slotY = y + MATRIX_GRID_Y + row * MATRIX_CELL;
                Item item = items.get(i);
                // Selection is matched by Item identity, the same comparison the click handler
                // uses to toggle it.
                boolean selected = (item == selectedMatrixItem);
                graphics.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, selected ? 0xFFE0553C : 0xFF40404A);
                graphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, 0xFF1C1C24);
                graphics.m_280480_(new ItemStack(item), slotX, slotY);
                // Bounds are inclusive on both sides, so the hover area is 17 px square; the
                // tooltip shows the item name and its energy cost.
                if (mouseX >= slotX && mouseX <= slotX + 16 && mouseY >= slotY && mouseY <= slotY + 16) {
                    int cost = f_97732_.blockEntity.getEnergyCostFor(item);
                    graphics.m_280557_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.matrix.tooltip",
                            new ItemStack(item).m_41786_().getString(), cost), mouseX, mouseY);
                }
            }
            if (items.isEmpty()) {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.matrices.none").getString(),
                        x + MATRIX_GRID_X, y + MATRIX_GRID_Y, 0x808080, false);
            }

            // Barre de scroll
            if (totalColumns > MATRIX_VISIBLE_COLS) {
                int barX = x + MATRIX_GRID_X;
                int barY = y + MATRIX_GRID_Y + MATRIX_VISIBLE_ROWS * MATRIX_CELL + 6;
                int barW = MATRIX_VISIBLE_COLS * MATRIX_CELL;
                graphics.m_280509_(barX, barY, barX + barW, barY + 4, 0xFF0A0A0F);
                int thumbW = Math.max(10, barW * MATRIX_VISIBLE_COLS / totalColumns);
                int thumbX = barX + (barW - thumbW) * scrollColumn / Math.max(1, maxScroll);
                graphics.m_280509_(thumbX, barY, thumbX + thumbW, barY + 4, 0xFFE0553C);
            }

            // Recomputed every frame from the selection.
            btnRemoveMatrix.f_93624_ = selectedMatrixItem != null;

            if (selectedMatrixItem != null) {
                // A null recipe means the selected item is no longer a key, so the detail view is
                // skipped while the selection stays.
                NonNullList<ItemStack> recipe = f_97732_.blockEntity.getSavedMatrices().get(selectedMatrixItem);
                if (recipe != null) {
                    int dx = x + DETAIL_X;
                    int dy = y + DETAIL_Y;
                    graphics.m_280480_(new ItemStack(selectedMatrixItem), dx, dy + 22);
                    graphics.m_280056_(f_96547_, new ItemStack(selectedMatrixItem).m_41786_().getString(),
                            dx + 20, dy + 27, 0xE0E0E0, false);
                    int gridY = dy + 44;
                    for (int row = 0; row < 3; row++) {
                        for (int col = 0; col < 3; col++) {
                            int cx = dx + col * 18;
                            int cy = gridY + row * 18;
                            graphics.m_280509_(cx - 1, cy - 1, cx + 17, cy + 17, 0xFF40404A);
                            graphics.m_280509_(cx, cy, cx + 16, cy + 16, 0xFF1C1C24);
                            // Reads recipe entries 0 to 8 in row-major order, so each saved recipe
                            // needs at least nine entries.
                            ItemStack s = recipe.get(row * 3 + col);
                            if (!s.m_41619_()) graphics.m_280480_(s, cx, cy);
                        }
                    }
                    // The arrow and a result slot holding the selected item sit to the right of
                    // the 3x3 grid.
                    graphics.m_280056_(f_96547_, "->", dx + 58, gridY + 20, 0xA0A0FF, false);
                    int resX = dx + 76;
                    int resY = gridY + 18;
                    graphics.m_280509_(resX - 1, resY - 1, resX + 17, resY + 17, 0xFF40404A);
                    graphics.m_280509_(resX, resY, resX + 16, resY + 16, 0xFF1C1C24);
                    graphics.m_280480_(new ItemStack(selectedMatrixItem), resX, resY);
                    int detCost = f_97732_.blockEntity.getEnergyCostFor(selectedMatrixItem);
                    graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.matrices.detail_cost", detCost).getString(),
                            dx, gridY + 62, 0xFFAA00, false);
                }
            }

        } else if (this.f_97732_.activeTab == 3) {
            // --- TAB 3 : STATE ---
            graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.state.title").getString(),
                    x + 36, y + 20, 0xE0E0E0, false);

            // Thresholds used for both colour and message: 50 or more red, 20 or more orange,
            // below that green.
            int overloadCount = f_97732_.getOverloadCount();
            int chance = f_97732_.getExplosionChance();

            int chanceColor;
            if (chance >= 50) chanceColor = 0xFFFF3333;
            else if (chance >= 20) chanceColor = 0xFFFFAA00;
            else chanceColor = 0xFFA0FFA0;

            // Warning icon and stats
            int statsY = y + 42;
            int triX = x + 36;

            // Warning glyph drawn at 2.5x scale
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(triX, statsY, 0);
            graphics.m_280168_().m_85841_(2.5f, 2.5f, 1f);
            graphics.m_280056_(f_96547_, "⚠", 0, 0, chanceColor, false);
            graphics.m_280168_().m_85849_();

            // Stats text beside the warning icon
            int statsTextX = triX + 28;
            graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.state.overload_count", overloadCount).getString(),
                    statsTextX, statsY + 2, 0xE0E0E0, false);
            graphics.m_280056_(f_96547_, Component.m_237110_("gui.solrelix.crafting_configurator.state.explosion_chance", chance).getString(),
                    statsTextX, statsY + 14, chanceColor, false);

            // Draw a chance bar
            int barX = x + 36;
            int barY = y + 74;
            int barW = 180;
            int barH = 8;
            graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF0A0A0F); // Dark background
            // Fill width is proportional, e.g. chance 35 gives 180 * 0.35 = 63 px.
            int fillW = (int) (barW * (chance / 100.0f));
            graphics.m_280509_(barX, barY, barX + fillW, barY + barH, chanceColor); // Fill

            // Status message
            if (overloadCount == 0) {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.state.never_overloaded").getString(), x + 36, y + 90, 0x808080, false);
            } else if (chance >= 50) {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.state.critical").getString(), x + 36, y + 90, 0xFFFF3333, false);
            } else if (chance >= 20) {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.state.warning").getString(), x + 36, y + 90, 0xFFFFAA00, false);
            } else {
                graphics.m_280056_(f_96547_, Component.m_237115_("gui.solrelix.crafting_configurator.state.stable").getString(), x + 36, y + 90, 0xFFA0FFA0, false);
            }
        }
    }

    /**
     * All three fields must parse; since the filter allows only hex digits, an empty field is what
     * throws, and then no packet is sent at all. Six digits stay within 0xFFFFFF.
     */
    private void applyHologramColors() {
        try {
            int start = Integer.parseInt(hologramColor1Input.m_94155_(), 16);
            int mid = Integer.parseInt(hologramColorMidInput.m_94155_(), 16);
            int end = Integer.parseInt(hologramColor2Input.m_94155_(), 16);
            ModMessages.sendToServer(
                    new SetHologramColorPacket(f_97732_.blockEntity.m_58899_(), start, mid, end));
        } catch (NumberFormatException ignored) {
            // Invalid hex format, ignore
        }
    }

    /**
     * Returns the fallback for text Integer.parseInt rejects, such as an empty string.
     */
    private int parseHexSafe(String hex, int fallback) {
        try {
            return Integer.parseInt(hex, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.f_97732_.activeTab == 2 && button == 0) {
            int x = this.f_97735_;
            int y = this.f_97736_;
            List<Item> items = new ArrayList<>(f_97732_.blockEntity.getSavedMatrices().keySet());
            int totalItems = items.size();
            int totalColumns = (int) Math.ceil(totalItems / (double) MATRIX_VISIBLE_ROWS);

            // Click sur slot
            for (int i = 0; i < items.size(); i++) {
                int visCol = i / MATRIX_VISIBLE_ROWS;
                int row = i % MATRIX_VISIBLE_ROWS;
                if (visCol < scrollColumn || visCol >= scrollColumn + MATRIX_VISIBLE_COLS) continue;
                int colIdx = visCol - scrollColumn;
                int slotX = x + MATRIX_GRID_X + colIdx * MATRIX_CELL;
                int slotY = y + MATRIX_GRID_Y + row * MATRIX_CELL;
                if (mouseX >= slotX && mouseX <= slotX + 16 && mouseY >= slotY && mouseY <= slotY + 16) {
                    Item clicked = items.get(i);
                    // Clicking the selected item again clears the selection; clicking another one
                    // replaces it.
                    selectedMatrixItem = (selectedMatrixItem == clicked) ? null : clicked;
                    btnRemoveMatrix.f_93624_ = (selectedMatrixItem != null);
                    return true;
                }
            }

            // Click sur la barre de scroll
            int maxScroll = Math.max(0, totalColumns - MATRIX_VISIBLE_COLS);
            if (totalColumns > MATRIX_VISIBLE_COLS) {
                int barX = x + MATRIX_GRID_X;
                int barY = y + MATRIX_GRID_Y + MATRIX_VISIBLE_ROWS * MATRIX_CELL + 6;
                int barW = MATRIX_VISIBLE_COLS * MATRIX_CELL;
                if (mouseX >= barX && mouseX <= barX + barW && mouseY >= barY && mouseY <= barY + 4) {
                    draggingScrollbar = true;
                    updateScrollFromMouse(mouseX, barX, barW, maxScroll);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScrollbar && this.f_97732_.activeTab == 2) {
            int x = this.f_97735_;
            List<Item> items = new ArrayList<>(f_97732_.blockEntity.getSavedMatrices().keySet());
            int totalColumns = (int) Math.ceil(items.size() / (double) MATRIX_VISIBLE_ROWS);
            int maxScroll = Math.max(0, totalColumns - MATRIX_VISIBLE_COLS);
            int barX = x + MATRIX_GRID_X;
            updateScrollFromMouse(mouseX, barX, MATRIX_VISIBLE_COLS * MATRIX_CELL, maxScroll);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        draggingScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * The ratio is clamped to 0..1, so dragging past either end pins the scroll, e.g. 30 px into a
     * 100 px bar with maxScroll 3 gives 0.9, rounded to column 1.
     */
    private void updateScrollFromMouse(double mouseX, int barX, int barW, int maxScroll) {
        double ratio = Math.max(0, Math.min(1, (mouseX - barX) / (double) barW));
        scrollColumn = (int) Math.round(ratio * maxScroll);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, 6, 0xE0E0E0, false);
        graphics.m_280056_(this.f_96547_, this.f_97732_.getEnergyStored() + " / " + this.f_97732_.getMaxEnergyStored() + " FE",
                10, 155, 0xA0A0FF, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
