/*
 * Client screen for a seismic generator block: it lays out four tabs of widgets over a
 * SeismicGeneratorMenu, shows values read from the menu and its blockEntity, and sends every
 * change to the server as a SetSeismicConfigPacket, a SetHologramColorPacket or a container button
 * click. m_7856_ builds and registers all widgets and then calls switchTab(0). After that, the
 * tick method m_181908_ copies changed server values into the text boxes and enables each OK
 * button only when its box differs. m_7286_ draws the panel, the energy bar and the active tab,
 * and re-evaluates which widgets are visible. The menu's activeTab field is the shared state that
 * ties these methods together: switchTab writes it, and the tick and render methods read it.
 */
package com.solrelix.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.solrelix.block.entity.SeismicGeneratorBlockEntity;
import com.solrelix.init.ModItems;
import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.menu.SeismicGeneratorMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.SeismicConfigType;
import com.solrelix.network.SetHologramColorPacket;
import com.solrelix.network.SetSeismicConfigPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SeismicGeneratorScreen extends AbstractContainerScreen<SeismicGeneratorMenu> {

    /**
     * m_7286_ draws the background from x to x + f_97726_ and from y to y + f_97727_, and the
     * constructor copies these two constants into those fields, so they set the drawn panel size
     * of 320 by 300.
     */
    private static final int BG_WIDTH = 320;
    private static final int BG_HEIGHT = 300;

    // Tab 0: Основная (скалярные, layer, статус) + индикатор перегрузки
    // Tab 1: Модули (5 слотов) + Голографический проектор (цвет градиента)
    // Tab 2: Волна (режим отскока + все настройки режима)
    // Tab 3: Состояние (перегрузки + шанс взрыва)

    private Button btnToggle;
    /**
     * Each tab button calls switchTab with its index 0 to 3, and switchTab turns that index into
     * container button id 10 to 13 for the server.
     */
    private Button btnTabMain, btnTabModules, btnTabWave, btnTabState;
    private Button btnZoneMode, btnApplyLayer;
    private Button btnApplyInterval, btnApplyBounce;
    private Button btnApplyResonanceHits;
    private Button btnVortexContainment;
    private EditBox resonanceHitsInput;
    /**
     * Holds the last server value written into resonanceHitsInput; starting at Integer.MIN_VALUE
     * makes the first tick see a difference and fill the box.
     */
    private int syncedResonanceHits = Integer.MIN_VALUE;
    private EditBox tectonicDistanceInput;
    private Button btnApplyTectonicDistance;
    private int syncedTectonicDistance = Integer.MIN_VALUE;

    private EditBox intervalInput;
    private EditBox bounceInput;
    private EditBox layerWInput, layerLInput, layerHInput;

    // Направления волны
    private static final int DIR_DOWN = 0, DIR_UP = 1, DIR_NORTH = 2,
                              DIR_SOUTH = 3, DIR_WEST = 4, DIR_EAST = 5;

    /**
     * The tick method indexes this array with the block entity's bounce mode number, so the entry
     * order is what ties a mode number to its label; cycleBounceMode wraps at 8, which is this
     * array's length.
     */
    private static final String[] BOUNCE_MODE_KEYS = {
        "gui.solrelix.seismic.mode.flat",
        "gui.solrelix.seismic.mode.from_center",
        "gui.solrelix.seismic.mode.directional",
        "gui.solrelix.seismic.mode.vortex",
        "gui.solrelix.seismic.mode.resonance",
        "gui.solrelix.seismic.mode.echo",
        "gui.solrelix.seismic.mode.inversion",
        "gui.solrelix.seismic.mode.tectonic",
    };

    /**
     * Indexed by the DIR_ constants above; sendWaveDirection sends that same index as the
     * WAVE_DIRECTION value, so the order here has to match those constants.
     */
    private static final String[] DIR_KEYS = {
        "gui.solrelix.seismic.dir.down",
        "gui.solrelix.seismic.dir.up",
        "gui.solrelix.seismic.dir.north",
        "gui.solrelix.seismic.dir.south",
        "gui.solrelix.seismic.dir.west",
        "gui.solrelix.seismic.dir.east"
    };

    private Button btnBounceMode;
    private Button btnApplyWaveInterval;
    private Button btnApplyVortexSpeed;
    private Button btnResetEcho;

    private Button btnDirNorth, btnDirSouth, btnDirWest, btnDirEast, btnDirUp, btnDirDown;
    private EditBox waveIntervalInput;
    private EditBox vortexSpeedInput;
    private EditBox hologramColor1Input;
    private EditBox hologramColor2Input;
    private EditBox hologramColorMidInput;
    private Button btnApplyHologramColors;

    /**
     * Each synced field remembers the last server value copied into its box; the int ones start at
     * Integer.MIN_VALUE and the float ones are stored as text starting at null, and both starting
     * values force the first tick to write the box.
     */
    private int syncedInterval = Integer.MIN_VALUE;
    private String syncedBounceText = null;
    private int syncedLayerW = Integer.MIN_VALUE;
    private int syncedLayerL = Integer.MIN_VALUE;
    private int syncedLayerH = Integer.MIN_VALUE;
    private int syncedWaveInterval = Integer.MIN_VALUE;
    private String syncedVortexSpeedText = null;

    public SeismicGeneratorScreen(SeismicGeneratorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // These four assignments run before m_7856_, which reads f_97735_ and f_97736_ to place
        // widgets, and m_7286_ uses f_97726_ and f_97727_ as the panel's drawn width and height.
        this.f_97726_ = BG_WIDTH;
        this.f_97727_ = BG_HEIGHT;
        this.f_97731_ = 197;  // "Inventory" label at PI row
        this.f_97728_ = 10;   // отступ заголовка по X
    }

    /**
     * Builds every widget for all four tabs at once, placed relative to the panel origin; tab
     * switching only changes visibility and never recreates them. All widgets must exist before
     * switchTab(0) runs at the end, because switchTab and updateWaveTabVisibility assign to them
     * without null checks.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Every widget position below is an offset from this left and top corner, so the whole
        // layout follows the panel wherever it is placed.
        int x = f_97735_, y = f_97736_;

        // Вкладки над рамкой (y-22..y-2)
        btnTabMain    = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.tab.main"),    b -> switchTab(0)).m_252794_(x + 30,  y - 22).m_253046_(60, 20).m_253136_();
        btnTabModules = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.tab.modules"), b -> switchTab(1)).m_252794_(x + 95,  y - 22).m_253046_(60, 20).m_253136_();
        btnTabWave    = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.tab.wave"),    b -> switchTab(2)).m_252794_(x + 160, y - 22).m_253046_(60, 20).m_253136_();
        btnTabState   = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.tab.state"),   b -> switchTab(3)).m_252794_(x + 225, y - 22).m_253046_(65, 20).m_253136_();

        // Кнопка включения — vY=20 (под вкладками)
        btnToggle = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.status.off"), b -> sendButtonClick(0))
            .m_252794_(x + 270, y + 20).m_253046_(35, 16).m_253136_();

        // --- Tab 0: Main ---
        // Поля: labelX = x+65, inputX = x+190 (125px правее строки)
        // Кнопки ОК: okX = x+240
        int labelX = x + 65;
        int boxX   = x + 190;   // поля ввода
        int boxW   = 45;
        int okX    = x + 240;

        intervalInput = new EditBox(f_96547_, boxX, y + 20, boxW, 16,
            Component.m_237115_("gui.solrelix.seismic.interval.hint"));
        // Only digits are accepted, and the empty string passes so the box can be cleared while
        // typing; an empty box then fails Integer.parseInt in applyIntTo, and nothing is sent.
        intervalInput.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
        // This is the starting text only; later server changes reach the box through the
        // syncedInterval check in the tick method.
        intervalInput.m_94144_(String.valueOf(this.f_97732_.getPulseInterval()));
        btnApplyInterval = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.button.ok"),
            b -> applyIntTo(intervalInput, SeismicConfigType.PULSE_INTERVAL))
            .m_252794_(okX, y + 20).m_253046_(26, 16).m_253136_();

        bounceInput = new EditBox(f_96547_, boxX, y + 45, boxW, 16,
            Component.m_237115_("gui.solrelix.seismic.bounce.hint"));
        // Accepts an optional leading minus, digits and at most one dot. Partial input such as "-"
        // or "." passes this filter but fails Float.parseFloat, so applyFloatTo sends nothing and
        // the tick method keeps btnApplyBounce disabled.
        bounceInput.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]*\\.?[0-9]*"));
        bounceInput.m_94144_(String.valueOf(this.f_97732_.getBounceHeight()));
        btnApplyBounce = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.button.ok"),
            b -> applyFloatTo(bounceInput, SeismicConfigType.BOUNCE_HEIGHT))
            .m_252794_(okX, y + 45).m_253046_(26, 16).m_253136_();

        // Кнопка режима зоны (метка вычисляется в render)
        btnZoneMode = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.zone.marker"), b -> toggleZoneMode())
            .m_252794_(boxX, y + 70).m_253046_(90, 16).m_253136_();

        // Размеры слоя — только в Layer-режиме; поля принудительно вправо
        // W: boxX, L: boxX+40, H: boxX+80 — кнопка ОК под L полем
        int lw = boxX;
        int ll = boxX + 40;
        int lh = boxX + 80;
        // The three dimension boxes are 32 wide at 40-pixel steps, which leaves an 8-pixel gap
        // between them; their OK button goes at lh - 40, which equals ll, one row lower.
        layerWInput = new EditBox(f_96547_, lw, y + 95,  32, 16, Component.m_237115_("gui.solrelix.seismic.layer.w"));
        layerLInput = new EditBox(f_96547_, ll, y + 95,  32, 16, Component.m_237115_("gui.solrelix.seismic.layer.l"));
        layerHInput = new EditBox(f_96547_, lh, y + 95,  32, 16, Component.m_237115_("gui.solrelix.seismic.layer.h"));
        layerWInput.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
        layerLInput.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
        // Only the height box allows a leading minus; width and length accept digits only, so
        // applyLayerDimensions can only send non-negative width and length.
        layerHInput.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]*"));
        layerWInput.m_94144_(String.valueOf(this.f_97732_.getLayerWidth()));
        layerLInput.m_94144_(String.valueOf(this.f_97732_.getLayerLength()));
        layerHInput.m_94144_(String.valueOf(this.f_97732_.getLayerHeight()));
        btnApplyLayer = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.button.ok"), b -> applyLayerDimensions())
            .m_252794_(lh - 40, y + 115).m_253046_(26, 16).m_253136_();

        // --- Tab 2: Wave settings ---
        btnBounceMode = Button.m_253074_(Component.m_237113_(""), b -> cycleBounceMode())
            .m_252794_(x + 65, y + 20).m_253046_(150, 16).m_253136_();

        // waveIntervalInput, vortexSpeedInput and resonanceHitsInput all sit at boxX, y + 47 with
        // their OK buttons at okX. updateWaveTabVisibility shows each pair only for its own bounce
        // mode, which keeps them from being visible on top of each other.
        waveIntervalInput = new EditBox(f_96547_, boxX, y + 47, boxW, 16,
            Component.m_237115_("gui.solrelix.seismic.wave_interval.hint"));
        waveIntervalInput.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
        // Unlike the pulse interval, this start value comes from the block entity getter and not
        // from a menu getter; the tick method later reads the same source.
        waveIntervalInput.m_94144_(String.valueOf(this.f_97732_.blockEntity.getWaveStepInterval()));
        btnApplyWaveInterval = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.button.ok"),
            b -> applyIntTo(waveIntervalInput, SeismicConfigType.WAVE_STEP_INTERVAL))
            .m_252794_(okX, y + 47).m_253046_(26, 16).m_253136_();

        vortexSpeedInput = new EditBox(f_96547_, boxX, y + 47, boxW, 16,
            Component.m_237115_("gui.solrelix.seismic.vortex_speed.hint"));
        vortexSpeedInput.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]*\\.?[0-9]*"));
        vortexSpeedInput.m_94144_(String.valueOf(this.f_97732_.blockEntity.getVortexSpeed()));
        btnApplyVortexSpeed = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.button.ok"),
            b -> applyFloatTo(vortexSpeedInput, SeismicConfigType.VORTEX_SPEED))
            .m_252794_(okX, y + 47).m_253046_(26, 16).m_253136_();

        // Its label is set every tick from isVortexContainment. It is registered right here, while
        // every other widget is registered in the block near the end of this method.
        btnVortexContainment = Button.m_253074_(Component.m_237113_(""), b -> toggleVortexContainment())
            .m_252794_(boxX, y + 68).m_253046_(110, 16).m_253136_();
        this.m_142416_(btnVortexContainment);

        resonanceHitsInput = new EditBox(f_96547_, boxX, y + 47, boxW, 16,
            Component.m_237115_("gui.solrelix.seismic.resonance_hits.hint"));
        resonanceHitsInput.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
        resonanceHitsInput.m_94144_(String.valueOf(this.f_97732_.getResonanceHitsToMelt()));
        btnApplyResonanceHits = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.button.ok"),
            b -> applyIntTo(resonanceHitsInput, SeismicConfigType.RESONANCE_HITS))
            .m_252794_(okX, y + 47).m_253046_(26, 16).m_253136_();

        // Tectonic Shift: дистанция скола
        tectonicDistanceInput = new EditBox(f_96547_, boxX + 35, y + 47, boxW, 16,
            Component.m_237115_("gui.solrelix.seismic.tectonic_distance.hint"));
        tectonicDistanceInput.m_94153_(s -> s.isEmpty() || s.matches("[0-9]*"));
        tectonicDistanceInput.m_94144_(String.valueOf(this.f_97732_.blockEntity.getTectonicDistance()));
        btnApplyTectonicDistance = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.button.ok"),
            b -> applyIntTo(tectonicDistanceInput, SeismicConfigType.TECTONIC_DISTANCE))
            .m_252794_(okX + 35, y + 47).m_253046_(26, 16).m_253136_();

        // Кнопки направления: D-pad справа
        btnDirNorth = Button.m_253074_(Component.m_237115_(DIR_KEYS[DIR_NORTH]), b -> sendWaveDirection(DIR_NORTH))
            .m_252794_(x + 234, y + 82).m_253046_(32, 14).m_253136_();
        btnDirWest  = Button.m_253074_(Component.m_237115_(DIR_KEYS[DIR_WEST]),  b -> sendWaveDirection(DIR_WEST))
            .m_252794_(x + 200, y + 108).m_253046_(32, 14).m_253136_();
        btnDirEast  = Button.m_253074_(Component.m_237115_(DIR_KEYS[DIR_EAST]),  b -> sendWaveDirection(DIR_EAST))
            .m_252794_(x + 268, y + 108).m_253046_(32, 14).m_253136_();
        btnDirSouth = Button.m_253074_(Component.m_237115_(DIR_KEYS[DIR_SOUTH]), b -> sendWaveDirection(DIR_SOUTH))
            .m_252794_(x + 234, y + 108).m_253046_(32, 14).m_253136_();
        btnDirUp    = Button.m_253074_(Component.m_237115_(DIR_KEYS[DIR_UP]),    b -> sendWaveDirection(DIR_UP))
            .m_252794_(x + 200, y + 82).m_253046_(32, 14).m_253136_();
        btnDirDown  = Button.m_253074_(Component.m_237115_(DIR_KEYS[DIR_DOWN]),  b -> sendWaveDirection(DIR_DOWN))
            .m_252794_(x + 268, y + 82).m_253046_(32, 14).m_253136_();

        // Сброс эхо — через нажатие кнопки контейнера
        btnResetEcho = Button.m_253074_(
            Component.m_237115_("gui.solrelix.seismic.button.reset_echo"),
            b -> sendButtonClick(1))
            .m_252794_(x + 65, y + 68).m_253046_(120, 16).m_253136_();

        // Цветовые поля голографического проектора (вкладка модулей, vY=70-136)
        hologramColor1Input = new EditBox(f_96547_, x + 115, y + 82, 60, 14,
            Component.m_237115_("gui.solrelix.seismic.holo.color1"));
        hologramColor1Input.m_94199_(6);
        hologramColor1Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hologramColor1Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorStart()));

        hologramColor2Input = new EditBox(f_96547_, x + 115, y + 100, 60, 14,
            Component.m_237115_("gui.solrelix.seismic.holo.color2"));
        hologramColor2Input.m_94199_(6);
        hologramColor2Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hologramColor2Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorEnd()));

        hologramColorMidInput = new EditBox(f_96547_, x + 115, y + 118, 60, 14,
            Component.m_237115_("gui.solrelix.seismic.holo.mid"));
        hologramColorMidInput.m_94199_(6);
        hologramColorMidInput.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        hologramColorMidInput.m_94144_(String.format("%06X", this.f_97732_.getHologramColorMid()));

        btnApplyHologramColors = Button.m_253074_(Component.m_237115_("gui.solrelix.seismic.holo.apply"), b -> applyHologramColors())
            .m_252794_(x + 50, y + 136).m_253046_(70, 16).m_253136_();

        // Together with the earlier call for btnVortexContainment, each widget field created in
        // this method is passed to m_142416_ once.
        m_142416_(btnTabMain);
        m_142416_(btnTabModules);
        m_142416_(btnTabWave);
        m_142416_(btnTabState);
        m_142416_(btnToggle);
        m_142416_(intervalInput);
        m_142416_(btnApplyInterval);
        m_142416_(bounceInput);
        m_142416_(btnApplyBounce);
        m_142416_(btnZoneMode);
        m_142416_(layerWInput);
        m_142416_(layerLInput);
        m_142416_(layerHInput);
        m_142416_(btnApplyLayer);
        m_142416_(hologramColor1Input);
        m_142416_(hologramColor2Input);
        m_142416_(hologramColorMidInput);
        m_142416_(btnApplyHologramColors);
        m_142416_(btnBounceMode);
        m_142416_(waveIntervalInput);
        m_142416_(btnApplyWaveInterval);
        m_142416_(vortexSpeedInput);
        m_142416_(btnApplyVortexSpeed);
        m_142416_(resonanceHitsInput);
        m_142416_(tectonicDistanceInput);
        m_142416_(btnApplyTectonicDistance);
        m_142416_(btnApplyResonanceHits);
        m_142416_(btnDirNorth); m_142416_(btnDirWest); m_142416_(btnDirEast);
        m_142416_(btnDirSouth); m_142416_(btnDirUp);   m_142416_(btnDirDown);
        m_142416_(btnResetEcho);

        // Runs last so every widget exists, and it resets the view to the main tab and tells the
        // server so every time the screen is initialised.
        switchTab(0);
    }

    /**
     * Stores the tab on the menu locally first, then tells the server with button id 10 + tabId
     * (tab 3 sends 13). It then sets visibility for the main-tab and wave-tab widgets. Tabs 1 and
     * 3 have no widgets handled here, so on those tabs every widget this method touches is hidden,
     * and the hologram boxes are handled per frame in m_7286_ instead.
     */
    private void switchTab(int tabId) {
        this.f_97732_.activeTab = tabId;
        Minecraft.m_91087_().f_91074_.f_108617_.m_104955_(
            new ServerboundContainerButtonClickPacket(this.f_97732_.f_38840_, 10 + tabId));

        boolean isMain = (tabId == 0);

        // Вкладка 0: скалярные настройки
        btnToggle.f_93624_      = isMain;
        intervalInput.f_93624_  = isMain;
        btnApplyInterval.f_93624_ = isMain;
        bounceInput.f_93624_    = isMain;
        btnApplyBounce.f_93624_ = isMain;
        btnZoneMode.f_93624_    = isMain;

        // Layer-поля активны только на вкладке Main + режим Layer
        boolean layerMode = isMain && !this.f_97732_.isUseMarkerZone();
        layerWInput.f_93624_ = layerMode;
        layerLInput.f_93624_ = layerMode;
        layerHInput.f_93624_ = layerMode;
        btnApplyLayer.f_93624_ = layerMode;

        // Вкладка 2: волновые настройки
        boolean isWave = (tabId == 2);
        updateWaveTabVisibility(isWave);
    }

    /**
     * Reads the current mode from the block entity and shows only the widgets for that mode:
     * FROM_CENTER shows the wave interval; DIRECTIONAL shows the wave interval and the D-pad;
     * VORTEX shows speed and containment; RESONANCE shows hit count; TECTONIC_SHIFT shows the
     * D-pad and distance; ECHO shows the reset button. With isWave false, every widget here is
     * hidden except none, and other modes leave only the mode button.
     */
    private void updateWaveTabVisibility(boolean isWave) {
        btnBounceMode.f_93624_ = isWave;

        int mode = this.f_97732_.blockEntity.getBounceMode();

        boolean showWaveInterval = isWave && (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_FROM_CENTER || mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_DIRECTIONAL);
        waveIntervalInput.f_93624_   = showWaveInterval;
        btnApplyWaveInterval.f_93624_ = showWaveInterval;

        boolean showVortexSpeed = isWave && mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_VORTEX;
        vortexSpeedInput.f_93624_    = showVortexSpeed;
        btnApplyVortexSpeed.f_93624_ = showVortexSpeed;
        btnVortexContainment.f_93624_ = showVortexSpeed;

        boolean showDirection = isWave && (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_DIRECTIONAL || mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_TECTONIC_SHIFT);
        btnDirNorth.f_93624_ = showDirection;
        btnDirSouth.f_93624_ = showDirection;
        btnDirWest.f_93624_  = showDirection;
        btnDirEast.f_93624_  = showDirection;
        btnDirUp.f_93624_    = showDirection;
        btnDirDown.f_93624_  = showDirection;

        btnResetEcho.f_93624_ = isWave && mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_ECHO;

        boolean showResonance = isWave && mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_RESONANCE;
        resonanceHitsInput.f_93624_    = showResonance;
        btnApplyResonanceHits.f_93624_ = showResonance;

        boolean showTectonic = isWave && mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_TECTONIC_SHIFT;
        tectonicDistanceInput.f_93624_    = showTectonic;
        btnApplyTectonicDistance.f_93624_ = showTectonic;
    }

    /**
     * Uses the menu's f_38840_ as the container id of the click. The ids used in this class are 0
     * (toggle), 1 (echo reset) and 10 to 13 (tabs); no client state changes here, so labels change
     * only after the server syncs back.
     */
    private void sendButtonClick(int id) {
        Minecraft.m_91087_().f_91074_.f_108617_.m_104955_(
            new ServerboundContainerButtonClickPacket(this.f_97732_.f_38840_, id));
    }

    /**
     * Sends the inverse of the current synced flag: 0f when marker mode is on, 1f when it is off.
     * Two clicks before the sync arrives both send the same value.
     */
    private void toggleZoneMode() {
        ModMessages.sendToServer(new SetSeismicConfigPacket(
            this.f_97732_.blockEntity.m_58899_(), SeismicConfigType.USE_MARKER_ZONE,
            this.f_97732_.isUseMarkerZone() ? 0f : 1f));
    }

    /**
     * Same inversion as toggleZoneMode, applied to the vortex containment flag.
     */
    private void toggleVortexContainment() {
        ModMessages.sendToServer(new SetSeismicConfigPacket(
            this.f_97732_.blockEntity.m_58899_(), SeismicConfigType.VORTEX_CONTAINMENT,
            this.f_97732_.isVortexContainment() ? 0f : 1f));
    }

    /**
     * Wraps through the eight modes: mode 3 sends 4, and mode 7 sends 0. The local mode only
     * changes after the server syncs, so repeated clicks before that send the same next value.
     */
    private void cycleBounceMode() {
        int next = (this.f_97732_.blockEntity.getBounceMode() + 1) % 8;
        ModMessages.sendToServer(new SetSeismicConfigPacket(
            this.f_97732_.blockEntity.m_58899_(), SeismicConfigType.BOUNCE_MODE, next));
    }

    /**
     * The direction's index in DIR_KEYS is sent as the float value of the WAVE_DIRECTION setting.
     */
    private void sendWaveDirection(int dirOrdinal) {
        ModMessages.sendToServer(new SetSeismicConfigPacket(
            this.f_97732_.blockEntity.m_58899_(), SeismicConfigType.WAVE_DIRECTION, dirOrdinal));
    }

    /**
     * Empty text and numbers too large for an int, such as "3000000000", throw
     * NumberFormatException and nothing is sent. Every box passed here filters to digits only, so
     * any value that is sent is zero or more.
     */
    private void applyIntTo(EditBox box, SeismicConfigType configType) {
        try {
            int value = Integer.parseInt(box.m_94155_());
            ModMessages.sendToServer(new SetSeismicConfigPacket(
                this.f_97732_.blockEntity.m_58899_(), configType, value));
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Turns a comma into a dot before parsing, so "2,5" and "2.5" both send 2.5f; text that cannot
     * be parsed, such as "-", sends nothing.
     */
    private void applyFloatTo(EditBox box, SeismicConfigType configType) {
        try {
            float value = Float.parseFloat(box.m_94155_().replace(',', '.'));
            ModMessages.sendToServer(new SetSeismicConfigPacket(
                this.f_97732_.blockEntity.m_58899_(), configType, value));
        } catch (NumberFormatException ignored) {}
    }

    /**
     * All three boxes are parsed before anything is sent, so a single bad box means no dimension
     * is sent at all. When all three parse, three separate packets go out in the order width,
     * length, height.
     */
    private void applyLayerDimensions() {
        try {
            int w = Integer.parseInt(layerWInput.m_94155_());
            int l = Integer.parseInt(layerLInput.m_94155_());
            int h = Integer.parseInt(layerHInput.m_94155_());
            BlockPos pos = this.f_97732_.blockEntity.m_58899_();
            ModMessages.sendToServer(new SetSeismicConfigPacket(pos, SeismicConfigType.LAYER_WIDTH,  w));
            ModMessages.sendToServer(new SetSeismicConfigPacket(pos, SeismicConfigType.LAYER_LENGTH, l));
            ModMessages.sendToServer(new SetSeismicConfigPacket(pos, SeismicConfigType.LAYER_HEIGHT, h));
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Per-tick update: it calls m_94120_ on each text box, takes one snapshot of the server
     * values, copies changed values into boxes where m_93696_ is false, enables each OK button
     * only when its box differs from the server value, and refreshes labels and wave-tab
     * visibility.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();

        if (intervalInput != null)  intervalInput.m_94120_();
        if (bounceInput   != null)  bounceInput.m_94120_();
        if (layerWInput   != null)  layerWInput.m_94120_();
        if (layerLInput   != null)  layerLInput.m_94120_();
        if (layerHInput   != null)  layerHInput.m_94120_();
        if (waveIntervalInput != null) waveIntervalInput.m_94120_();
        if (vortexSpeedInput  != null) vortexSpeedInput.m_94120_();
        if (resonanceHitsInput  != null) resonanceHitsInput.m_94120_();
        if (tectonicDistanceInput != null) tectonicDistanceInput.m_94120_();

        // The values are read once so that every comparison below in this tick uses the same
        // numbers.
        int   currentInterval   = this.f_97732_.getPulseInterval();
        float currentBounce     = this.f_97732_.getBounceHeight();
        int   currentLW         = this.f_97732_.getLayerWidth();
        int   currentLL         = this.f_97732_.getLayerLength();
        int   currentLH         = this.f_97732_.getLayerHeight();
        int   currentWaveMode   = this.f_97732_.blockEntity.getBounceMode();
        int   currentWaveInt    = this.f_97732_.blockEntity.getWaveStepInterval();
        float currentVortexSpeed = this.f_97732_.blockEntity.getVortexSpeed();
        int   currentResHits     = this.f_97732_.getResonanceHitsToMelt();
        int   currentTectonicDist = this.f_97732_.getTectonicDistance();

        // The box is rewritten only when the server value has changed since the last write and
        // m_93696_ is false. While m_93696_ holds, syncedInterval keeps its old value, so the
        // write happens on a later tick: server 40, synced 20 and m_93696_ true keeps the player's
        // text, and the next tick with it false writes "40".
        if (syncedInterval != currentInterval && !intervalInput.m_93696_()) {
            intervalInput.m_94144_(String.valueOf(currentInterval));
            syncedInterval = currentInterval;
        }
        // A null syncedBounceText forces the first write even when m_93696_ holds. After that, the
        // stored text is parsed back and compared as a float with the current bounce height.
        if (syncedBounceText == null
                || (Float.parseFloat(syncedBounceText) != currentBounce && !bounceInput.m_93696_())) {
            bounceInput.m_94144_(String.valueOf(currentBounce));
            syncedBounceText = String.valueOf(currentBounce);
        }
        if (!layerWInput.m_93696_() && syncedLayerW != currentLW) {
            layerWInput.m_94144_(String.valueOf(currentLW));
            syncedLayerW = currentLW;
        }
        if (!layerLInput.m_93696_() && syncedLayerL != currentLL) {
            layerLInput.m_94144_(String.valueOf(currentLL));
            syncedLayerL = currentLL;
        }
        if (!layerHInput.m_93696_() && syncedLayerH != currentLH) {
            layerHInput.m_94144_(String.valueOf(currentLH));
            syncedLayerH = currentLH;
        }
        if (!waveIntervalInput.m_93696_() && syncedWaveInterval != currentWaveInt) {
            waveIntervalInput.m_94144_(String.valueOf(currentWaveInt));
            syncedWaveInterval = currentWaveInt;
        }
        if (syncedVortexSpeedText == null
                || (Float.parseFloat(syncedVortexSpeedText) != currentVortexSpeed && !vortexSpeedInput.m_93696_())) {
            vortexSpeedInput.m_94144_(String.valueOf(currentVortexSpeed));
            syncedVortexSpeedText = String.valueOf(currentVortexSpeed);
        }
        // The containment button shows one of two labels chosen from the synced flag; it is
        // updated every tick whether or not the button is visible.
        if (btnVortexContainment != null) {
            boolean contain = this.f_97732_.isVortexContainment();
            btnVortexContainment.m_93666_(Component.m_237115_(contain
                ? "gui.solrelix.seismic.vortex.containment"
                : "gui.solrelix.seismic.vortex.eject"));
        }
        if (!resonanceHitsInput.m_93696_() && syncedResonanceHits != currentResHits) {
            resonanceHitsInput.m_94144_(String.valueOf(currentResHits));
            syncedResonanceHits = currentResHits;
        }
        if (!tectonicDistanceInput.m_93696_() && syncedTectonicDistance != currentTectonicDist) {
            tectonicDistanceInput.m_94144_(String.valueOf(currentTectonicDist));
            syncedTectonicDistance = currentTectonicDist;
        }

        // Integer boxes are compared as text against the value's decimal form, so "040" against 40
        // enables the button even though sending would give the same 40.
        btnApplyInterval.f_93623_ = !intervalInput.m_94155_().equals(String.valueOf(currentInterval));

        // Float boxes are compared as numbers instead, so "1" against 1.0 keeps the button off;
        // text that cannot be parsed also keeps it off.
        try {
            float f = Float.parseFloat(bounceInput.m_94155_().replace(',', '.'));
            btnApplyBounce.f_93623_ = f != currentBounce;
        } catch (NumberFormatException e) {
            btnApplyBounce.f_93623_ = false;
        }

        // One OK button covers all three layer boxes and is enabled when any one of them differs.
        btnApplyLayer.f_93623_ = !layerWInput.m_94155_().equals(String.valueOf(currentLW))
            || !layerLInput.m_94155_().equals(String.valueOf(currentLL))
            || !layerHInput.m_94155_().equals(String.valueOf(currentLH));

        btnApplyWaveInterval.f_93623_ = !waveIntervalInput.m_94155_().equals(String.valueOf(currentWaveInt));
        try {
            float vs = Float.parseFloat(vortexSpeedInput.m_94155_().replace(',', '.'));
            btnApplyVortexSpeed.f_93623_ = vs != currentVortexSpeed;
        } catch (NumberFormatException e) {
            btnApplyVortexSpeed.f_93623_ = false;
        }

        btnApplyResonanceHits.f_93623_ = !resonanceHitsInput.m_94155_().equals(String.valueOf(currentResHits));
        btnApplyTectonicDistance.f_93623_ = !tectonicDistanceInput.m_94155_().equals(String.valueOf(currentTectonicDist));

        // Only mode numbers 0 to 7 are looked up; a number outside that range leaves the label as
        // it was, which before the first valid mode is the empty literal from m_7856_.
        if (currentWaveMode >= 0 && currentWaveMode < BOUNCE_MODE_KEYS.length) {
            btnBounceMode.m_93666_(Component.m_237110_(
                "gui.solrelix.seismic.mode.prefix",
                Component.m_237115_(BOUNCE_MODE_KEYS[currentWaveMode])));
        }

        // Обновляем видимость всех полей режима каждый тик
        if (this.f_97732_.activeTab == 2) {
            updateWaveTabVisibility(true);
        }
    }

    /**
     * Background pass: it first sets per-frame visibility for the hologram and layer widgets, then
     * draws the frame, the energy bar and the toggle and zone labels, then the content of the
     * active tab only.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Hologram colour boxes show only when the block entity exists, has MODULE_HOLO_PROJECTOR
        // installed, and tab 1 is active; switchTab does not touch them, so this per-frame check
        // is all that controls them.
        boolean hasHolo = this.f_97732_.blockEntity != null
            && this.f_97732_.blockEntity.hasModule(ModItems.MODULE_HOLO_PROJECTOR.get());
        hologramColor1Input.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        hologramColor2Input.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        hologramColorMidInput.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;
        btnApplyHologramColors.f_93624_ = hasHolo && this.f_97732_.activeTab == 1;

        int x = f_97735_, y = f_97736_;
        // An outer rectangle, an inner one inset by 2 pixels, and a 2-pixel white rule from y +
        // 195 to y + 197, just under the FE text that m_280003_ draws at 187.
        graphics.m_280509_(x,     y,     x + f_97726_, y + f_97727_, 0xFF2B2B36);
        graphics.m_280509_(x + 2, y + 2, x + f_97726_ - 2, y + f_97727_ - 2, 0xFF1C1C24);
        graphics.m_280509_(x + 2, y + 195, x + f_97726_ - 2, y + 197, 0xFFFFFFFF);

        // Вертикальная шкала энергии (доступна на всех вкладках)
        int barX = x + 10, barY = y + 20, barW = 16, barH = 165;
        graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF0A0A0F);
        int stored = this.f_97732_.getEnergyStored();
        // Clamping max to 1 avoids division by zero when the maximum is 0; the bar then fills by
        // stored over 1.
        int max = Math.max(1, this.f_97732_.getMaxEnergyStored());
        // The fill grows upward from the bottom: 2500 of 10000 gives round(165 * 0.25) = 41, drawn
        // from barY + 124 to barY + 165.
        int filled = Math.round(barH * ((float) stored / max));
        graphics.m_280509_(barX, barY + (barH - filled), barX + barW, barY + barH, 0xFFE0553C);

        // Метка кнопки вкл/выкл
        btnToggle.m_93666_(Component.m_237115_(
            this.f_97732_.isActive() ? "gui.solrelix.seismic.status.on"
                : "gui.solrelix.seismic.status.off"));

        boolean markerMode = this.f_97732_.isUseMarkerZone();
        btnZoneMode.m_93666_(Component.m_237115_(
            markerMode ? "gui.solrelix.seismic.zone.marker"
                : "gui.solrelix.seismic.zone.layer"));

        // Recomputed every frame, as in switchTab, so that switching zone mode on the main tab
        // shows or hides the layer boxes at once.
        boolean layerMode = this.f_97732_.activeTab == 0 && !markerMode;
        layerWInput.f_93624_ = layerMode;
        layerLInput.f_93624_ = layerMode;
        layerHInput.f_93624_ = layerMode;
        btnApplyLayer.f_93624_ = layerMode;

        // ═══════════════════════════════════════
        // Вкладка 0: Основная
        // ═══════════════════════════════════════
        if (this.f_97732_.activeTab == 0) {
            // Рамки слотов
            graphics.m_280509_(x + 35, y + 24, x + 54, y + 43, 0xFF40404A);
            graphics.m_280509_(x + 36, y + 25, x + 52, y + 41, 0xFF1C1C24);
            graphics.m_280509_(x + 35, y + 54, x + 54, y + 73, 0xFF40404A);
            graphics.m_280509_(x + 36, y + 55, x + 52, y + 71, 0xFF1C1C24);

            // Полупрозрачное зелье в пустом слоте 1
            if (this.f_97732_.m_38853_(1).m_7993_().m_41619_()) {
                ItemStack ghostPotion = new ItemStack(Items.f_42739_);
                RenderSystem.enableBlend();
                graphics.m_280246_(1f, 1f, 1f, 0.35f);
                graphics.m_280203_(ghostPotion, x + 36, y + 55);
                graphics.m_280246_(1f, 1f, 1f, 1f);
                RenderSystem.disableBlend();
            }

            // Метки полей
            graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.interval.label").getString(),
                x + 65, y + 26, 0xA0A0FF, false);
            graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.bounce.label").getString(),
                x + 65, y + 51, 0xA0A0FF, false);
            graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.zone.label").getString(),
                x + 65, y + 75, 0xA0A0FF, false);
            if (layerMode) graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.layer.label").getString(),
                x + 65, y + 100, 0xA0A0FF, false);

            // Статус
            String statusKey = this.f_97732_.isActive()
                ? "gui.solrelix.seismic.status.active" : "gui.solrelix.seismic.status.inactive";
            graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.status.label").getString()
                + " " + Component.m_237115_(statusKey).getString(),
                x + 35, y + 130, 0xE0E0E0, false);

            // Marker mode: показываем зону из маркера в слоте 0
            ItemStack marker = this.f_97732_.m_38853_(0).m_7993_();
            if (markerMode) {
                if (!marker.m_41619_()) {
                    BlockPos pointA = QuantumMarkerItem.getPointA(marker);
                    BlockPos pointB = QuantumMarkerItem.getPointB(marker);
                    if (pointA != null && pointB != null) {
                        // Sizes count blocks inclusively: point A at x 0 and point B at x 4 give
                        // dx = 4 + 1 = 5.
                        int dx = Math.abs(pointA.m_123341_() - pointB.m_123341_()) + 1;
                        int dy = Math.abs(pointA.m_123342_() - pointB.m_123342_()) + 1;
                        int dz = Math.abs(pointA.m_123343_() - pointB.m_123343_()) + 1;
                        graphics.m_280056_(f_96547_,
                            Component.m_237110_("gui.solrelix.seismic.zone_size", dx, dy, dz).getString(),
                            x + 190, y + 130, 0xA0A0FF, false);
                        graphics.m_280056_(f_96547_,
                            Component.m_237110_("gui.solrelix.seismic.point_a", pointA.m_123344_()).getString(),
                            x + 190, y + 145, 0x8080FF, false);
                        graphics.m_280056_(f_96547_,
                            Component.m_237110_("gui.solrelix.seismic.point_b", pointB.m_123344_()).getString(),
                            x + 190, y + 158, 0x8080FF, false);
                    }
                } else {
                    graphics.m_280056_(f_96547_,
                        Component.m_237115_("gui.solrelix.seismic.no_marker").getString(),
                        x + 190, y + 145, 0x808080, false);
                }
            } else {
                graphics.m_280056_(f_96547_,
                    Component.m_237110_("gui.solrelix.seismic.layer_info",
                        this.f_97732_.getLayerWidth(), this.f_97732_.getLayerLength(), this.f_97732_.getLayerHeight()
                    ).getString(),
                    x + 35, y + 145, 0xA0A0FF, false);
            }

            // Стоимость и счётчик
            int costY = markerMode ? y + 143 : y + 158;
            graphics.m_280056_(f_96547_,
                Component.m_237110_("gui.solrelix.seismic.next_pulse", this.f_97732_.getPulseCountdown()).getString(),
                x + 35, costY, 0xA0A0FF, false);
            graphics.m_280056_(f_96547_,
                Component.m_237110_("gui.solrelix.seismic.estimated_cost", this.f_97732_.getEstimatedPulseCost()).getString(),
                x + 35, costY + 13, 0xFFAA00, false);

            // Красная мигающая иконка перегрузки
            if (this.f_97732_.isOverloaded()) {
                int alertX = x + 290, alertY = y + 5;
                long gameTime = Minecraft.m_91087_().f_91073_.m_46467_();
                int alertColor = (gameTime % 20L < 10L) ? 0xFFFF3333 : 0xFFFFAA00;
                graphics.m_280509_(alertX, alertY, alertX + 12, alertY + 12, 0xFF000000);
                graphics.m_280509_(alertX + 1, alertY + 1, alertX + 11, alertY + 11, alertColor);
                // The two small black rectangles inside the coloured square form an exclamation
                // mark; the overload text is drawn 60 pixels to its left.
                graphics.m_280509_(alertX + 5, alertY + 3, alertX + 7, alertY + 7, 0xFF000000);
                graphics.m_280509_(alertX + 5, alertY + 8, alertX + 7, alertY + 9, 0xFF000000);
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.overload").getString(),
                    alertX - 60, alertY + 2, 0xFFFF3333, false);
            }

        // ═══════════════════════════════════════
        // Вкладка 1: Модули + Голографический проектор
        // ═══════════════════════════════════════
        } else if (this.f_97732_.activeTab == 1) {
            graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.modules.title").getString(),
                x + 58, y + 20, 0xE0E0E0, false);

            // Draws five empty frames 18 pixels apart starting at x + 58, each a 16-pixel inner
            // square inside a 1-pixel border.
            for (int i = 0; i < 5; i++) {
                int slotX = x + 58 + i * 18, slotY = y + 40;
                graphics.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF40404A);
                graphics.m_280509_(slotX,     slotY,     slotX + 16, slotY + 16, 0xFF1C1C24);
            }

            // Раздел голографического проектора
            if (hasHolo) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.holo.projector").getString(),
                    x + 50, y + 70, 0xA0A0FF, false);
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.holo.gradient1").getString(),
                    x + 50, y + 84, 0xE0E0E0, false);
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.holo.gradient2").getString(),
                    x + 50, y + 102, 0xE0E0E0, false);
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.holo.mid_label").getString(),
                    x + 50, y + 120, 0xE0E0E0, false);
                // Образец цвета для mid-поля
                int swatchMid = parseHexSafe(hologramColorMidInput.m_94155_(), this.f_97732_.getHologramColorMid());
                graphics.m_280509_(x + 137, y + 118, x + 151, y + 132, 0xFF000000 | swatchMid);
                // Образцы цвета
                int swatch1 = parseHexSafe(hologramColor1Input.m_94155_(), this.f_97732_.getHologramColorStart());
                int swatch2 = parseHexSafe(hologramColor2Input.m_94155_(), this.f_97732_.getHologramColorEnd());
                graphics.m_280509_(x + 137, y + 82,  x + 151, y + 96,  0xFF000000 | swatch1);
                graphics.m_280509_(x + 137, y + 100, x + 151, y + 114, 0xFF000000 | swatch2);
            }

        // ═══════════════════════════════════════
        // Вкладка 2: Настройки волны
        // ═══════════════════════════════════════
        } else if (this.f_97732_.activeTab == 2) {
            // The labels depend on the bounce mode and line up beside the widgets that
            // updateWaveTabVisibility shows: labels at y + 52 sit next to the 16-tall boxes at y +
            // 47, and labels at y + 87 next to the D-pad.
            int mode = this.f_97732_.blockEntity.getBounceMode();

            if (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_FROM_CENTER || mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_DIRECTIONAL) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.wave_interval.label").getString(),
                    x + 65, y + 52, 0xA0A0FF, false);
            }
            if (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_VORTEX) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.vortex_speed.label").getString(),
                    x + 65, y + 52, 0xA0A0FF, false);
            }
            if (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_DIRECTIONAL) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.wave_direction.label").getString(),
                    x + 65, y + 87, 0xA0A0FF, false);
            }
            if (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_RESONANCE) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.resonance_hits.label").getString(),
                    x + 65, y + 52, 0xA0A0FF, false);
            }
            if (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_TECTONIC_SHIFT) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.tectonic.interval_hint").getString(),
                    x + 65, y + 42, 0xA0A0FF, false);
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.tectonic_distance.label").getString(),
                    x + 65, y + 52, 0xA0A0FF, false);
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.tectonic.direction_label").getString(),
                    x + 65, y + 87, 0xA0A0FF, false);
            }
            if (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_ECHO) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.echo.interval_hint").getString(),
                    x + 65, y + 42, 0xA0A0FF, false);
                boolean hasSnapshot = this.f_97732_.blockEntity.hasEchoSnapshot();
                String snapshotStatus = hasSnapshot
                    ? Component.m_237115_("gui.solrelix.seismic.echo.has_snapshot").getString()
                    : Component.m_237115_("gui.solrelix.seismic.echo.no_snapshot").getString();
                graphics.m_280056_(f_96547_, snapshotStatus, x + 65, y + 52, 0x808080, false);
            }
            if (mode == SeismicGeneratorBlockEntity.BOUNCE_MODE_DENSITY_INVERSION) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.inversion.desc").getString(),
                    x + 65, y + 42, 0xA0A0FF, false);
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.inversion.filler").getString(),
                    x + 65, y + 52, 0xA0A0FF, false);
                // A negative progress shows the idle text; otherwise it is shown as a rounded
                // percentage, so 0.437 shows 44.
                float progress = this.f_97732_.blockEntity.getBudgetedOpProgress();
                String invStatus = progress < 0f
                    ? Component.m_237115_("gui.solrelix.seismic.inversion.idle").getString()
                    : Component.m_237110_("gui.solrelix.seismic.inversion.progress",
                        Math.round(progress * 100)).getString();
                graphics.m_280056_(f_96547_, invStatus, x + 65, y + 62, 0x808080, false);
            }

            // --- Катализатор + цепочка ---
            int slotX = x + 40, slotY = y + 158;
            int chainX = x + 140, chainY = y + 158;

            // Катализатор резонанса (1 слот) + левая метка
            graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.catalyst_and_chain").getString(),
                slotX - 2, slotY - 10, 0x808080, false);
            graphics.m_280509_(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF40404A);
            graphics.m_280509_(slotX,     slotY,     slotX + 16, slotY + 16, 0xFF1C1C24);

            // Цепочка резонанса (5 слотов)
            for (int i = 0; i < 5; i++) {
                int sx = chainX + i * 18;
                graphics.m_280509_(sx - 1, chainY - 1, sx + 17, chainY + 17, 0xFF40404A);
                graphics.m_280509_(sx,     chainY,     sx + 16, chainY + 16, 0xFF1C1C24);
            }

            // Подсказка по пустой цепочке
            if (this.f_97732_.blockEntity.getResonanceChainStack(0).m_41619_()) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.chain_default_hint").getString(),
                    slotX - 2, slotY + 20, 0x606060, false);
            }

        // ═══════════════════════════════════════
        // Вкладка 3: Состояние (перегрузки)
        // ═══════════════════════════════════════
        } else if (this.f_97732_.activeTab == 3) {
            graphics.m_280056_(f_96547_,
                Component.m_237115_("gui.solrelix.seismic.state.title").getString(),
                x + 36, y + 20, 0xE0E0E0, false);

            // Chance picks one colour for the icon, the percentage text and the bar: 50 or more is
            // red, 20 to 49 is orange, and below 20 is green, so 35 is orange.
            int overloads = this.f_97732_.getOverloadCount();
            int chance    = this.f_97732_.getExplosionChance();
            int chanceColor = chance >= 50 ? 0xFFFF3333 : chance >= 20 ? 0xFFFFAA00 : 0xFFA0FFA0;

            // Большой предупреждающий знак (⚠) — рисуем как текст увеличенного размера
            int iconX = x + 36, iconY = y + 42;
            // The matrix stack is saved, translated to the icon corner, scaled by 2.5 and then
            // restored, so the glyph drawn at 0,0 comes out enlarged and the scaling does not
            // reach the text after it.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(iconX, iconY, 0f);
            graphics.m_280168_().m_85841_(2.5f, 2.5f, 1f);
            graphics.m_280056_(f_96547_, "⚠", 0, 0, chanceColor, false);
            graphics.m_280168_().m_85849_();

            // Счётчики (рядом с большим знаком)
            int textX = iconX + 28;
            graphics.m_280056_(f_96547_,
                Component.m_237110_("gui.solrelix.seismic.state.overload_count", overloads).getString(),
                textX, iconY + 2, 0xE0E0E0, false);
            graphics.m_280056_(f_96547_,
                Component.m_237110_("gui.solrelix.seismic.state.explosion_chance", chance).getString(),
                textX, iconY + 14, chanceColor, false);

            // Полоса шанса взрыва
            int barLX = x + 36, barLY = y + 74, barLW = 180, barLH = 8;
            graphics.m_280509_(barLX, barLY, barLX + barLW, barLY + barLH, 0xFF0A0A0F);
            // The fill width is the chance's share of 180 pixels, truncated: a chance of 25 gives
            // (int)(180 * 0.25) = 45.
            graphics.m_280509_(barLX, barLY, barLX + (int)(barLW * (chance / 100f)), barLY + barLH, chanceColor);

            // Пояснение
            if (overloads == 0) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.state.never_overloaded").getString(),
                    x + 36, y + 90, 0x808080, false);
            } else if (chance >= 50) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.state.critical").getString(),
                    x + 36, y + 90, 0xFFFF3333, false);
            } else if (chance >= 20) {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.state.warning").getString(),
                    x + 36, y + 90, 0xFFFFAA00, false);
            } else {
                graphics.m_280056_(f_96547_,
                    Component.m_237115_("gui.solrelix.seismic.state.stable").getString(),
                    x + 36, y + 90, 0xFFA0FFA0, false);
            }
        }
    }

    // ── Голографический проектор ──────────────────────────────────────────
    private void applyHologramColors() {
        try {
            int c1   = Integer.parseInt(hologramColor1Input.m_94155_(),   16);
            int cMid = Integer.parseInt(hologramColorMidInput.m_94155_(), 16);
            int c2   = Integer.parseInt(hologramColor2Input.m_94155_(),   16);
            ModMessages.sendToServer(new SetHologramColorPacket(
                this.f_97732_.blockEntity.m_58899_(), c1, cMid, c2));
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Used only for the swatch previews in m_7286_: text that cannot be parsed, including an empty
     * box, gives the caller's fallback colour instead of an exception.
     */
    private int parseHexSafe(String s, int fallback) {
        try { return Integer.parseInt(s, 16); } catch (NumberFormatException e) { return fallback; }
    }

    /**
     * Positions here have no f_97735_/f_97736_ offset, unlike m_7286_. The title uses f_97728_,
     * which the constructor sets to 10, at height 6, and the stored/max FE line sits at 10, 187.
     */
    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY) {
        gg.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, 6, 0xE0E0E0, false);
        // Текст FE над инвентарём (PI row y=197)
        gg.m_280056_(this.f_96547_,
            this.f_97732_.getEnergyStored() + " / " + this.f_97732_.getMaxEnergyStored() + " FE",
            10, 187, 0xA0A0FF, false);
    }

    /**
     * m_280273_ runs before the superclass render and m_280072_ after it, so whatever they draw
     * lies below and above the container's own contents respectively.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
