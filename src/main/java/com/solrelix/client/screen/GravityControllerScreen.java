/*
 * Builds and draws the client screen for the gravity controller's container: a 300 by 270 panel
 * with three tabs, an energy bar, and controls for gravity, vector direction, attraction, hologram
 * colours and a wormhole point. Most buttons send a numbered container button click to the server,
 * while the hologram and wormhole controls send their own packets carrying the block entity
 * position. The active tab is kept in the menu's activeTab field, shared by switchTab, which
 * writes it, and m_7286_, which reads it each frame to decide what to draw and which module
 * widgets to show. m_7856_ must create every widget before it calls switchTab, because switchTab
 * and m_7286_ dereference the button fields.
 */
package com.solrelix.client.screen;

import com.solrelix.menu.GravityControllerMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SetHologramColorPacket;
import com.solrelix.network.SetWormholePointPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class GravityControllerScreen extends AbstractContainerScreen<GravityControllerMenu> {

    /**
     * Panel size used both for the inherited size fields in the constructor and for the background
     * fills in m_7286_; widgets may sit outside it, as the tabs do at y - 22.
     */
    private static final int BG_WIDTH = 300;
    private static final int BG_HEIGHT = 270;
    /**
     * Main-tab buttons; switchTab shows them only while tab 0 is active.
     */
    private Button btnToggle;
    private Button btnPlus;
    private Button btnMinus;
    private Button btnZero;
    private Button btnNorm;
    /**
     * Tab buttons are never hidden, so the user can always switch tabs.
     */
    private Button btnTabMain, btnTabModules, btnTabState;

    private Button btnVectorToggle;
    private Button btnDirUp, btnDirDown, btnDirNorth, btnDirSouth, btnDirWest, btnDirEast;

    private Button btnModeCycle;
    private Button btnRadPlus;
    private Button btnRadMinus;

    /**
     * Hologram colour fields hold up to six hex digits; m_7286_ shows them only on tab 1 when the
     * holo projector module is installed.
     */
    private net.minecraft.client.gui.components.EditBox hologramColor1Input;
    private net.minecraft.client.gui.components.EditBox hologramColor2Input;

    private net.minecraft.client.gui.components.EditBox hologramColorMidInput;

    private Button btnApplyHologramColors;
    /**
     * Wormhole coordinate fields accept up to three decimal digits, so values range from 0 to 999
     * and can never be negative.
     */
    private net.minecraft.client.gui.components.EditBox wormholeXInput;
    private net.minecraft.client.gui.components.EditBox wormholeYInput;
    private net.minecraft.client.gui.components.EditBox wormholeZInput;
    private Button btnSetWormholePoint;

    /**
     * Sets the inherited size fields to BG_WIDTH and BG_HEIGHT; the 10 stored in f_97728_ is
     * reused in m_280003_ as the x position of the title.
     */
    public GravityControllerScreen(GravityControllerMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = BG_WIDTH;
        this.f_97727_ = BG_HEIGHT;
        this.f_97731_ = 163;
        this.f_97728_ = 10;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Every widget position below is an offset from this origin, read after the super call.
        int x = f_97735_;
        int y = f_97736_;

        // === ТАБЫ (в ряд над окном) ===
        btnTabMain = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.tab.main"), b -> switchTab(0))
                .m_252794_(x + 62, y - 22).m_253046_(60, 20).m_253136_();
        btnTabModules = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.tab.modules"), b -> switchTab(1))
                .m_252794_(x + 124, y - 22).m_253046_(60, 20).m_253136_();
        btnTabState = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.tab.state"), b -> switchTab(2))
                .m_252794_(x + 186, y - 22).m_253046_(65, 20).m_253136_();

        // === ВКЛЮЧИТЬ / ВЫКЛЮЧИТЬ ===
        btnToggle = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.status.off"), b -> sendButtonClick(0))
                .m_252794_(x + 206, y + 30).m_253046_(30, 16).m_253136_(); // 18 + 12
        btnMinus = Button.m_253074_(Component.m_237113_("-"), b -> sendButtonClick(2))
                .m_252794_(x + 206, y + 50).m_253046_(14, 20).m_253136_(); // 38 + 12
        btnPlus = Button.m_253074_(Component.m_237113_("+"), b -> sendButtonClick(1))
                .m_252794_(x + 222, y + 50).m_253046_(14, 20).m_253136_(); // 38 + 12
        btnZero = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.button.zero_g"), b -> sendButtonClick(3))
                .m_252794_(x + 206, y + 73).m_253046_(30, 20).m_253136_(); // 61 + 12
        btnNorm = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.button.one_g"), b -> sendButtonClick(4))
                .m_252794_(x + 206, y + 96).m_253046_(30, 20).m_253136_(); // 84 + 12
        btnVectorToggle = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.vector_mode.mass"), b -> sendButtonClick(5))
                .m_252794_(x + 240, y + 30).m_253046_(49, 16).m_253136_(); // 18 + 12
        // The direction pad is a three by two grid of 16 pixel cells from x + 240 to x + 288: the
        // top row holds north, up and east, the bottom row west, down and south.
        int dirX = x + 240, dirY = y + 48; // 36 + 12
        btnDirUp    = Button.m_253074_(Component.m_237113_("↑"), b -> sendButtonClick(11)).m_252794_(dirX + 16, dirY).m_253046_(16, 16).m_253136_();
        btnDirDown  = Button.m_253074_(Component.m_237113_("↓"), b -> sendButtonClick(10)).m_252794_(dirX + 16, dirY + 16).m_253046_(16, 16).m_253136_();
        btnDirNorth = Button.m_253074_(Component.m_237113_("↖"), b -> sendButtonClick(12)).m_252794_(dirX, dirY).m_253046_(16, 16).m_253136_();
        btnDirSouth = Button.m_253074_(Component.m_237113_("↘"), b -> sendButtonClick(13)).m_252794_(dirX + 32, dirY + 16).m_253046_(16, 16).m_253136_();
        btnDirWest  = Button.m_253074_(Component.m_237113_("←"), b -> sendButtonClick(14)).m_252794_(dirX, dirY + 16).m_253046_(16, 16).m_253136_();
        btnDirEast  = Button.m_253074_(Component.m_237113_("→"), b -> sendButtonClick(15)).m_252794_(dirX + 32, dirY).m_253046_(16, 16).m_253136_();
        btnModeCycle = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.attraction.off"), b -> sendButtonClick(6))
                .m_252794_(x + 240, y + 96).m_253046_(50, 20).m_253136_(); // 84 + 12
        // Radius minus spans x + 240 to x + 255 and plus starts at x + 275, leaving a 20 pixel gap
        // whose centre, x + 265, is where m_7286_ centres the radius text.
        btnRadMinus = Button.m_253074_(Component.m_237113_("-"), b -> sendButtonClick(8)).m_252794_(x + 240, y + 116).m_253046_(15, 20).m_253136_();
        btnRadPlus  = Button.m_253074_(Component.m_237113_("+"), b -> sendButtonClick(7)).m_252794_(x + 275, y + 116).m_253046_(15, 20).m_253136_();
        // === ПОЛЯ ДЛЯ ЦВЕТОВ ГОЛОГРАММЫ ===
        hologramColor1Input = new net.minecraft.client.gui.components.EditBox(this.f_96547_, x + 115, y + 82, 60, 14, Component.m_237113_("Цвет 1"));
        hologramColor1Input.m_94199_(6);
        // The pattern also accepts an empty string, so the user can clear the field while typing;
        // empty text is handled later by parseHexSafe and applyHologramColors.
        hologramColor1Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}")); // валидация
        hologramColor1Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorStart()));

        hologramColor2Input = new net.minecraft.client.gui.components.EditBox(this.f_96547_, x + 115, y + 100, 60, 14, Component.m_237113_("Цвет 2"));
        hologramColor2Input.m_94199_(6);
        hologramColor2Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hologramColor2Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorEnd()));
        hologramColorMidInput = new net.minecraft.client.gui.components.EditBox(
                this.f_96547_, x + 115, y + 118, 60, 14, Component.m_237113_("Середина"));
        hologramColorMidInput.m_94199_(6);
        hologramColorMidInput.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hologramColorMidInput.m_94144_(String.format("%06X", this.f_97732_.getHologramColorMid()));

        // === КНОПКА ПРИМЕНИТЬ ЦВЕТА ===
        btnApplyHologramColors = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.holo.apply"), b -> applyHologramColors())
                .m_252794_(x + 50, y + 136).m_253046_(70, 16).m_253136_();
        // === ПОЛЯ ДЛЯ КООРДИНАТ ТОЧКИ ТУННЕЛЯ ===
        this.wormholeXInput = new net.minecraft.client.gui.components.EditBox(this.f_96547_, x + 205, y + 74, 24, 14, Component.m_237113_("X"));
        this.wormholeYInput = new net.minecraft.client.gui.components.EditBox(this.f_96547_, x + 232, y + 74, 24, 14, Component.m_237113_("Y"));
        this.wormholeZInput = new net.minecraft.client.gui.components.EditBox(this.f_96547_, x + 259, y + 74, 24, 14, Component.m_237113_("Z"));

        // Настройка валидации (только цифры) и макс длина
        for (net.minecraft.client.gui.components.EditBox box : new net.minecraft.client.gui.components.EditBox[]{wormholeXInput, wormholeYInput, wormholeZInput}) {
            box.m_94199_(3);
            box.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
            box.m_94144_("0");
        }

        // === КНОПКА УСТАНОВКИ ТОЧКИ ===
        this.btnSetWormholePoint = Button.m_253074_(Component.m_237115_("gui.solrelix.gravity_controller.wormhole.set"), b -> sendWormholePoint())
                .m_252794_(x + 205, y + 92).m_253046_(78, 16).m_253136_();
        // Добавляем в систему ввода
        m_142416_(btnTabMain);
        m_142416_(btnTabModules);
        m_142416_(btnTabState);
        m_142416_(btnToggle);
        m_142416_(btnMinus);
        m_142416_(btnPlus);
        m_142416_(btnZero);
        m_142416_(btnNorm);
        m_142416_(btnVectorToggle);
        m_142416_(btnDirUp);
        m_142416_(btnDirDown);
        m_142416_(btnDirNorth);
        m_142416_(btnDirSouth);
        m_142416_(btnDirWest);
        m_142416_(btnDirEast);
        m_142416_(btnModeCycle);
        m_142416_(btnRadMinus);
        m_142416_(btnRadPlus);
        m_142416_(hologramColor1Input);
        m_142416_(hologramColor2Input);
        m_142416_(hologramColorMidInput);
        m_142416_(btnApplyHologramColors);
        m_142416_(wormholeXInput);
        m_142416_(wormholeYInput);
        m_142416_(wormholeZInput);
        m_142416_(btnSetWormholePoint);
        // Must run last because it writes the flags of buttons created above; it also resets the
        // active tab to 0 and tells the server so each time this method runs.
        switchTab(0);
    }

    /**
     * Updates the client copy of the active tab and sends id 20 + tabId so the server can follow,
     * for example tab 2 sends 22. Only main-tab buttons are toggled here; module-tab widgets are
     * toggled each frame in m_7286_ because they also depend on installed modules.
     */
    private void switchTab(int tabId) {
        this.f_97732_.activeTab = tabId;
        sendButtonClick(20 + tabId);
        boolean isMain = tabId == 0;
        btnToggle.f_93624_ = isMain;
        btnPlus.f_93624_ = isMain;
        btnMinus.f_93624_ = isMain;
        btnZero.f_93624_ = isMain;
        btnNorm.f_93624_ = isMain;
        btnVectorToggle.f_93624_ = isMain;
        btnDirUp.f_93624_ = isMain;
        btnDirDown.f_93624_ = isMain;
        btnDirNorth.f_93624_ = isMain;
        btnDirSouth.f_93624_ = isMain;
        btnDirWest.f_93624_ = isMain;
        btnDirEast.f_93624_ = isMain;
        btnModeCycle.f_93624_ = isMain;
        btnRadMinus.f_93624_ = isMain;
        btnRadPlus.f_93624_ = isMain;
    }

    private void sendButtonClick(int id) {
        // Sends the button id together with the menu's container id f_38840_ over the local
        // player's connection.
        Minecraft.m_91087_().f_91074_.f_108617_.m_104955_(new ServerboundContainerButtonClickPacket(this.f_97732_.f_38840_, id));
    }

    /**
     * Runs every frame before the widgets are drawn: it recomputes module widget visibility, draws
     * the panel and energy bar, then draws only the active tab's content.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // 1. ВИДИМОСТЬ ПОЛЕЙ И ФОН
        boolean hasHolo = this.f_97732_.blockEntity != null && this.f_97732_.blockEntity.hasModule(com.solrelix.init.ModItems.MODULE_HOLO_PROJECTOR.get());
        hologramColor1Input.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        hologramColor2Input.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        hologramColorMidInput.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        btnApplyHologramColors.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        boolean hasWormhole = this.f_97732_.blockEntity != null && this.f_97732_.blockEntity.hasModule(com.solrelix.init.ModItems.MODULE_TUNNELING.get());
        boolean showWormholeControls = hasWormhole && this.f_97732_.activeTab == 1;
        wormholeXInput.f_93624_ = showWormholeControls;
        wormholeYInput.f_93624_ = showWormholeControls;
        wormholeZInput.f_93624_ = showWormholeControls;
        btnSetWormholePoint.f_93624_ = showWormholeControls;
        int x = f_97735_;
        int y = f_97736_;
        // Outer border fill, then an inner fill inset by 2 pixels on each side.
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF2B2B36);
        graphics.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, 0xFF1C1C24);
        graphics.m_280509_(x + 2, y + 165, x + this.f_97726_ - 2, y + 163, 0xFFFFFFFF);

        // 2. ШКАЛА ЭНЕРГИИ (всегда видна)
        int barX = x + 10, barY = y + 20, barW = 16, barH = 130;
        graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF0A0A0F);
        // The maximum is clamped to at least 1 so a zero capacity cannot divide by zero. Example:
        // 5000 of 20000 gives round(130 * 0.25) = 33 filled pixels, drawn upward from the bottom
        // of the bar.
        int stored = this.f_97732_.getEnergyStored(), max = Math.max(1, this.f_97732_.getMaxEnergyStored());
        int filled = Math.round(barH * ((float)stored / max));
        graphics.m_280509_(barX, barY + (barH - filled), barX + barW, barY + barH, 0xFFE0553C);

        // 3. ОБНОВЛЯЕМ ТЕКСТ КНОПКИ
        btnToggle.m_93666_(Component.m_237115_(this.f_97732_.isActive()
                ? "gui.solrelix.gravity_controller.status.on"
                : "gui.solrelix.gravity_controller.status.off"));

        // 4. ВКЛАДКА 0: ОСНОВНОЕ
        if (this.f_97732_.activeTab == 0) {
            int slotX = x + 40, slotY = y + 40;
            graphics.m_280509_(slotX - 1, slotY - 1, slotX + 18, slotY + 18, 0xFF40404A);
            graphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, 0xFF1C1C24);

            String statusKey = this.f_97732_.isActive() ? "gui.solrelix.gravity_controller.status.active" : "gui.solrelix.gravity_controller.status.inactive";
            graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.status.label").getString() + " " + Component.m_237115_(statusKey).getString(), x + 40, y + 125, 0xE0E0E0, false);
            graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.energy_cost", this.f_97732_.getEnergyCost()).getString(), x + 40, y + 138, 0xFFAA00, false);

            // The marker comes from menu slot 0; with a marker that lacks either point, neither
            // the zone text nor the no-marker text is drawn.
            ItemStack marker = this.f_97732_.m_38853_(0).m_7993_();
            if (!marker.m_41619_()) {
                BlockPos pointA = com.solrelix.item.QuantumMarkerItem.getPointA(marker);
                BlockPos pointB = com.solrelix.item.QuantumMarkerItem.getPointB(marker);
                if (pointA != null && pointB != null) {
                    // Sizes are inclusive block counts, hence the + 1: points (0, 64, 0) and (4,
                    // 66, 9) give 5 x 3 x 10.
                    int dx = Math.abs(pointA.m_123341_() - pointB.m_123341_()) + 1, dy = Math.abs(pointA.m_123342_() - pointB.m_123342_()) + 1, dz = Math.abs(pointA.m_123343_() - pointB.m_123343_()) + 1;
                    graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.zone_size", dx, dy, dz).getString(), x + 40, y + 75, 0xA0A0FF, false);
                    graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.point_a", pointA.m_123344_()).getString(), x + 40, y + 90, 0x8080FF, false);
                    graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.point_b", pointB.m_123344_()).getString(), x + 40, y + 105, 0x8080FF, false);
                }
            } else {
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.no_marker").getString(), x + 62, y + 44, 0x808080, false);
            }

            float multiplier = this.f_97732_.getGravityMultiplier();
            graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.multiplier", multiplier).getString(), x + 190, y + 135 + 12, 0xE0E0E0, false);
            graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.mode_label").getString(), x + 250, y + 6 + 12, 0xA0A0FF, false);
            boolean isVector = this.f_97732_.isVectorModeEnabled();
            btnVectorToggle.m_93666_(Component.m_237115_(isVector ? "gui.solrelix.gravity_controller.vector_mode.vector" : "gui.solrelix.gravity_controller.vector_mode.mass"));
            // The direction buttons' f_93623_ flag follows vector mode; their f_93624_ flag is set
            // separately by switchTab.
            btnDirUp.f_93623_ = isVector; btnDirDown.f_93623_ = isVector; btnDirNorth.f_93623_ = isVector;
            btnDirSouth.f_93623_ = isVector; btnDirWest.f_93623_ = isVector; btnDirEast.f_93623_ = isVector;
            graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.magnet_label").getString(), x + 247, y + 72 + 12, 0xA0A0FF, false);
            String[] modes = {"gui.solrelix.gravity_controller.attraction.off", "gui.solrelix.gravity_controller.attraction.pull", "gui.solrelix.gravity_controller.attraction.push"};
            // The attraction mode is clamped to 0..2 before indexing, so -1 shows off and 5 shows
            // push instead of throwing.
            btnModeCycle.m_93666_(Component.m_237115_(modes[Math.min(2, Math.max(0, this.f_97732_.getAttractionMode()))]));
            String rText = Component.m_237110_("gui.solrelix.gravity_controller.radius", this.f_97732_.getAttractionRadius()).getString();
            int rWidth = this.f_96547_.m_92895_(rText);
            // Centres the radius text on x + 265 by subtracting half its width, for example a 30
            // pixel text starts at x + 250.
            graphics.m_280056_(this.f_96547_, rText, x + 265 - rWidth / 2, y + 110 + 12, 0xE0E0E0, false);
            // The alert colour switches every 10 ticks of world game time: red while time % 20 is
            // below 10, orange otherwise. The fills draw a 12 pixel black frame, a coloured
            // square, then a black bar and dot forming an exclamation mark.
            if (this.f_97732_.isOverloaded()) {
                int alertX = x + 220, alertY = y + 5;
                long time = net.minecraft.client.Minecraft.m_91087_().f_91073_.m_46467_();
                int alertColor = (time % 20 < 10) ? 0xFFFF3333 : 0xFFFFAA00;
                graphics.m_280509_(alertX, alertY, alertX + 12, alertY + 12, 0xFF000000);
                graphics.m_280509_(alertX + 1, alertY + 1, alertX + 11, alertY + 11, alertColor);
                graphics.m_280509_(alertX + 5, alertY + 3, alertX + 7, alertY + 7, 0xFF000000);
                graphics.m_280509_(alertX + 5, alertY + 8, alertX + 7, alertY + 9, 0xFF000000);
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.overload").getString(), alertX + 16, alertY + 2, 0xFFFF3333, false);
            }
        }
        // ВКЛАДКА 1: МОДУЛИ
        else if (this.f_97732_.activeTab == 1) {
            graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.tab.modules.title").getString(), x + 40, y + 20, 0xE0E0E0, false);
            // Five slot frames 18 pixels apart, spanning x + 40 to x + 130.
            for (int i = 0; i < 5; i++) {
                int slotX = x + 40 + (i * 18), slotY = y + 40;
                graphics.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF40404A);
                graphics.m_280509_(slotX, slotY, slotX + 16, slotY + 16, 0xFF1C1C24);
            }
            if (hasHolo) {
                // Заголовок
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.holo.projector").getString(), x + 50, y + 70, 0xA0A0FF, false);

                // Метки полей
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.holo.gradient1").getString(), x + 50, y + 84, 0xE0E0E0, false);
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.holo.gradient2").getString(), x + 50, y + 102, 0xE0E0E0, false);
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.holo.mid").getString(), x + 50, y + 120, 0xE0E0E0, false);

                // Квадрат-превью для СРЕДНЕГО цвета (берём из поля ввода)
                int colorMid = parseHexSafe(hologramColorMidInput.m_94155_(), this.f_97732_.getHologramColorMid());
                graphics.m_280509_(x + 179, y + 118, x + 193, y + 132, 0xFF000000 | colorMid);

                // Квадраты превью для первого и второго цвета (тоже из полей ввода)
                int color1 = parseHexSafe(hologramColor1Input.m_94155_(), this.f_97732_.getHologramColorStart());
                int color2 = parseHexSafe(hologramColor2Input.m_94155_(), this.f_97732_.getHologramColorEnd());

                graphics.m_280509_(x + 179, y + 82, x + 193, y + 96, 0xFF000000 | color1);
                graphics.m_280509_(x + 179, y + 100, x + 193, y + 114, 0xFF000000 | color2);
                // Кнопку btnApplyHologramColors здесь не рисуем — она отрисуется в super.m_88315_()
            }
            if (hasWormhole) {
                // Слот для ключа (справа)
                int keySlotX = x + 195, keySlotY = y + 125;
                graphics.m_280509_(keySlotX - 1, keySlotY - 1, keySlotX + 17, keySlotY + 17, 0xFF40404A);
                graphics.m_280509_(keySlotX, keySlotY, keySlotX + 16, keySlotY + 16, 0xFF1C1C24);

                // Заголовок
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.wormhole.title").getString(), x + 195, y + 22, 0xA0A0FF, false);

                // Информация о зоне и положении портала
                net.minecraft.world.phys.AABB zone = this.f_97732_.blockEntity.getQuantumZoneBox();
                net.minecraft.core.BlockPos localPos = this.f_97732_.blockEntity.getWormholeLocalPos();

                if (zone != null) {
                    if (localPos != null) {
                        // Считаем локальную позицию портала (от 0 до размера)
                        int px = localPos.m_123341_() - (int)zone.f_82288_;
                        int py = localPos.m_123342_() - (int)zone.f_82289_;
                        int pz = localPos.m_123343_() - (int)zone.f_82290_;
                        graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.wormhole.portal_pos", px, py, pz).getString(), x + 195, y + 42, 0xA0FFA0, false);
                    }
                    // Размер зоны
                    int sx = (int)zone.m_82362_(), sy = (int)zone.m_82376_(), sz = (int)zone.m_82385_();
                    graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.wormhole.zone_size", sx, sy, sz).getString(), x + 195, y + 62, 0x8080FF, false);
                } else {
                    graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.wormhole.need_marker").getString(), x + 195, y + 62, 0x808080, false);
                }

                // Статус
                int state = this.f_97732_.getWormholeState();

                String key;

                switch (state) {

                    case 2:
                        key = "gui.solrelix.gravity_controller.wormhole.linked";
                        break;

                    case 1:
                        key = "gui.solrelix.gravity_controller.wormhole.point_set";
                        break;

                    default:
                        key = "gui.solrelix.gravity_controller.wormhole.unset";
                        break;
                }

                int stateColor;

                if (state == 2) {
                    stateColor = 0xFFA0FFA0; // зеленый
                } else if (state == 1) {
                    stateColor = 0xFFFFAA00; // оранжевый
                } else {
                    stateColor = 0x808080; // серый
                }

                graphics.m_280056_(this.f_96547_, Component.m_237115_(key).getString(), x + 195, y + 112, stateColor, false);
            }
        }
        // ВКЛАДКА 2: СОСТОЯНИЕ
        else if (this.f_97732_.activeTab == 2) {
            graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.tab.state.title").getString(), x + 36, y + 20, 0xE0E0E0, false);

            int overloads = this.f_97732_.getOverloadCount();
            int chance = this.f_97732_.getExplosionChance();
            // Thresholds pick the colour shared by icon, text and bar: 50 and above red, 20 to 49
            // orange, below 20 green, so 35 is orange.
            int chanceColor = chance >= 50 ? 0xFFFF3333 : (chance >= 20 ? 0xFFFFAA00 : 0xFFA0FFA0);

            // Иконка (масштаб 2.5)
            int iconX = x + 36, iconY = y + 42;
            // The glyph is drawn at 0, 0 inside a translated pose scaled by 2.5, so it lands at
            // iconX, iconY enlarged; popping restores the pose so later text is unscaled, and
            // textX is offset 28 pixels to clear the glyph.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(iconX, iconY, 0);
            graphics.m_280168_().m_85841_(2.5f, 2.5f, 1.0f);
            graphics.m_280056_(this.f_96547_, "⚠", 0, 0, chanceColor, false);
            graphics.m_280168_().m_85849_();

            // Статистика справа от иконки
            int textX = iconX + 28;
            graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.overload_count", overloads).getString(), textX, iconY + 2, 0xE0E0E0, false);
            graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.gravity_controller.explosion_chance", chance).getString(), textX, iconY + 14, chanceColor, false);

            // The fill width is 180 * chance / 100, for example 35 fills 63 pixels.
            int barLX = x + 36, barLY = y + 74, barLW = 180, barLH = 8;
            graphics.m_280509_(barLX, barLY, barLX + barLW, barLY + barLH, 0xFF0A0A0F);
            graphics.m_280509_(barLX, barLY, barLX + (int)(barLW * (chance / 100f)), barLY + barLH, chanceColor);

            // Сообщения
            if (overloads == 0) {
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.state.never_overloaded").getString(), x + 36, y + 90, 0x808080, false);
            } else if (chance >= 50) {
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.state.critical").getString(), x + 36, y + 90, 0xFFFF3333, false);
            } else if (chance >= 20) {
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.state.warning").getString(), x + 36, y + 90, 0xFFFFAA00, false);
            } else {
                graphics.m_280056_(this.f_96547_, Component.m_237115_("gui.solrelix.gravity_controller.state.stable").getString(), x + 36, y + 90, 0xFFA0FFA0, false);
            }
        }
    }

    /**
     * All three fields are parsed as hex before anything is sent, so one empty field throws
     * NumberFormatException and no packet goes out; the packet targets the block entity's
     * position.
     */
    private void applyHologramColors() {
        try {
            int c1 = Integer.parseInt(hologramColor1Input.m_94155_(), 16);
            int cMid = Integer.parseInt(hologramColorMidInput.m_94155_(), 16);
            int c2 = Integer.parseInt(hologramColor2Input.m_94155_(), 16);

            ModMessages.sendToServer(new SetHologramColorPacket(this.f_97732_.blockEntity.m_58899_(), c1, cMid, c2));
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Returns the base-16 value of value, or fallback when it does not parse, which includes an
     * empty string.
     */
    private int parseHexSafe(String value, int fallback) {
        try {
            return Integer.parseInt(value, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Parses the three fields as decimal; an empty field aborts without sending, and the filter
     * keeps values within 0 to 999.
     */
    private void sendWormholePoint() {
        try {
            int lx = Integer.parseInt(wormholeXInput.m_94155_());
            int ly = Integer.parseInt(wormholeYInput.m_94155_());
            int lz = Integer.parseInt(wormholeZInput.m_94155_());

            ModMessages.sendToServer(new SetWormholePointPacket(this.f_97732_.blockEntity.m_58899_(), lx, ly, lz));
        } catch (NumberFormatException ignored) {}
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Positions here have no x and y offsets, unlike m_7286_; the energy text at y 155 sits
        // just below the bar, which ends at y 150.
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, 6, 0xE0E0E0, false);
        graphics.m_280056_(this.f_96547_, this.f_97732_.getEnergyStored() + " / " + this.f_97732_.getMaxEnergyStored() + " FE", 10, 155, 0xA0A0FF, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The call before super draws underneath the panel and widgets, and the call after it
        // draws on top of them.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
