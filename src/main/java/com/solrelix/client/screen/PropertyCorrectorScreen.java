/*
 * Client screen for a block's menu with four tabs, built on a container screen. The Main tab edits
 * per-property override values for the stack in menu slot 1, the Modules tab edits three hologram
 * colors, the Corrections tab lists every block or item with stored overrides, and the State tab
 * shows overload figures. Every value shown is read live from the menu and its block entity; edits
 * go to the server as mod packets or as container button clicks, and nothing is written locally.
 * All widgets are created and registered once; the background pass then re-derives their
 * visibility, position and enabled flags on every frame from the menu's activeTab and the slot
 * contents. Mouse, wheel, drag and key handlers share the scroll offsets, drag flags and selected
 * item with that pass, and each rebuilds the same grid and row geometry so that hit tests match
 * what was drawn.
 */
package com.solrelix.client.screen;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.init.ModItems;
import com.solrelix.item.QuantumMarkerItem;
import com.solrelix.menu.PropertyCorrectorMenu;
import com.solrelix.network.ModMessages;
import com.solrelix.network.OverrideType;
import com.solrelix.network.RemovePropertyOverridePacket;
import com.solrelix.network.RemoveSpecialPropertiesPacket;
import com.solrelix.network.SetHologramColorPacket;
import com.solrelix.network.SetPropertyOverridePacket;
import com.solrelix.network.SetSpecialPropertiesPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Property Corrector UI: Main, Modules, Corrections and State tabs.
 *
 * Main Tab: zone info, alert icon, property editors and special properties for the inserted item.
 * Corrections Tab: Grid of all Blocks/Items with active overrides in this device; click to display details.
 */
public class PropertyCorrectorScreen extends AbstractContainerScreen<PropertyCorrectorMenu> {

    /**
     * Panel size in pixels. The constructor copies it into the inherited size fields, and render
     * uses those fields for the outer rectangle. The footer line at y+195 and the energy bar
     * ending at y+185 both sit inside this 300-pixel height.
     */
    private static final int BG_WIDTH = 320;
    private static final int BG_HEIGHT = 300;

    // ---- Main Tab ----
    private Button btnToggle;
    /**
     * Fills the Main tab value boxes with vanilla values in the editor only; nothing is sent until
     * a row's Ok button is pressed.
     */
    private Button btnReset;

    // ---- Tab buttons ----
    private Button btnTabMain;
    /**
     * Tab buttons sit in a row above the panel. Each one calls switchTab with its TAB_* id.
     */
    private Button btnTabModules;
    private Button btnTabCorrections;
    private Button btnTabState;

    // ---- Corrections Tab ----
    /** Item-level selection (Block or Item). */
    private Item selectedCorrectionItem = null;
    /** Last processed target item, to detect slot 1 changes. */
    private ItemStack lastSeenTarget = ItemStack.f_41583_;

    /** Last sent special properties string, to disable the "Apply" button after clicking. */
    private String lastAppliedSpecialProperties = "";
    /**
     * Free-text editor for special properties. Text loaded from the block entity uses the form
     * "key=value, key=value". Each change reruns updateSuggestions, and Apply sends the whole text
     * unchanged.
     */
    private MultiLineEditBox specialPropertiesInput;
    private Button btnApplySpecial;

    // Holo Projector Color Fields
    private EditBox hologramColor1Input;
    /**
     * Six-digit hex inputs for the hologram gradient. They are prefilled once in init from the
     * menu's stored colors, and applyHologramColors sends all three together.
     */
    private EditBox hologramColor2Input;
    private EditBox hologramColorMidInput;
    private Button btnApplyHologramColors;

    /** Scroll offset in columns (so more than 6 columns can be displayed). Horizontal. */
    private int scrollColumn = 0;
    /**
     * Set when a left click lands on the Corrections scrollbar and cleared on any mouse release.
     * While it is set, drag events keep recomputing scrollColumn from the mouse x.
     */
    private boolean draggingScrollbar = false;

    /** True while the properties list scrollbar (Main Tab) is being dragged. */
    private boolean draggingPropertyScrollbar = false;

    // Grid constants (window-relative)
    private static final int CORR_GRID_X = 40;
    /**
     * Corrections grid geometry relative to the panel. Cells are 20 pixels apart and hold 16-pixel
     * icons, so 6 columns by 5 rows shows 30 entries at once. Entries fill a column top to bottom
     * before moving on: index i sits in column i / 5 and row i % 5.
     */
    private static final int CORR_GRID_Y = 50;
    private static final int CORR_CELL = 20;
    private static final int CORR_COLS = 6;
    private static final int CORR_ROWS = 5;

    /**
     * Sets the panel size before the inherited layout uses it. The title x offset is stored here
     * and read back when the labels are drawn.
     */
    public PropertyCorrectorScreen(PropertyCorrectorMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = BG_WIDTH;
        this.f_97727_ = BG_HEIGHT;

        this.f_97731_ = 197;
        // Used as the title's x position in the label pass near the end of the class.
        this.f_97728_ = 10;
    }

    // ================================================================
    // === Property model (drives the Main Tab property list) ==========
    // ================================================================

    /** What kind of target a property applies to. */
    private enum TargetKind { NONE, BLOCK, ITEM }

    /**
     * Describes one editable property of the Main Tab. KISS: a small static list, data-driven UI.
     * The displayed text values are lambdas that read from existing sources (vanilla + blockEntity
     * override maps) — the screen does NOT introduce a new cache; existing maps remain the source.
     */
    private record PropertyDef(
            String labelKey,
            OverrideType type,
            TargetKind kind,
            Function<Object, String> vanillaText,
            java.util.function.BiFunction<PropertyCorrectorBlockEntity, Object, String> overrideText
    ) {}

    /** All editable properties, in display order (block→item rows grouped). */
    private List<PropertyDef> propertyDefs;

    /**
     * Value field + "Ok" button per property row.
     * Permanent widgets: they are created once; only visibility and position change.
     */
    private List<EditBox> propertyBoxes;
    /**
     * Parallel to propertyBoxes and propertyDefs: entry i of all three lists describes the same
     * row. They are built together in one loop, so any insertion must keep them aligned.
     */
    private List<Button> propertyButtons;

    /** Max rows visible at once before the list needs scrolling. */
    private static final int PROP_ROWS_VISIBLE = 3;
    /** Vertical spacing between property rows. */
    private static final int PROP_ROW_HEIGHT = 22;
    /**
     * Row layout: matching row s of the visible slice is drawn at y+20+s*22. The label is at x+65,
     * the box spans x+180 to x+230, and the 26-wide Ok button spans x+233 to x+259. The property
     * scrollbar starts at PROP_OK_X+32, which is x+265.
     */
    private static final int PROP_VIEWPORT_TOP = 20;
    private static final int PROP_LABEL_X = 65;
    private static final int PROP_BOX_X = 180;
    private static final int PROP_BOX_W = 50;
    private static final int PROP_OK_X = 233;

    /** Scroll offset (in rows) into the rows that match the current target. */
    private int propertyScroll = 0;

    // ---- Tab IDs ----
    private static final int TAB_MAIN = 0;
    /**
     * Tab ids are stored in the menu's activeTab field and offset by 10 when sent as button
     * clicks.
     */
    private static final int TAB_MODULES = 1;
    private static final int TAB_CORRECTIONS = 2;
    private static final int TAB_STATE = 3;

    /** True if this property row applies to the current target kind. */
    private boolean rowApplies(PropertyDef def, ItemStack target) {
        // An empty slot matches no row, so every property widget is hidden and the list counts
        // zero rows.
        if (target.m_41619_()) return false;
        // Item rows fit any non-empty stack, block rows only a BlockItem. A block item therefore
        // shows all 15 rows and any other item shows the 9 item rows.
        if (def.kind() == TargetKind.ITEM) return true;
        return target.m_41720_() instanceof BlockItem;
    }

    /** Resolve the actual block/item object for a row, or null if target does not match. */
    private Object resolveTarget(PropertyDef def, ItemStack target) {
        // Returns the object that a row's lambdas cast: a Block for BLOCK rows, the Item for ITEM
        // rows. A block row on a non-block item yields null, and callers skip that row.
        if (target.m_41619_()) return null;
        return switch (def.kind()) {
            case BLOCK -> target.m_41720_() instanceof BlockItem bi ? bi.m_40614_() : null;
            case ITEM -> target.m_41720_();
            // No row built by buildPropertyDefs uses NONE, but the switch must still cover it.
            case NONE -> null;
        };
    }

    /** Rows that currently apply to this target; drives grouping and scrolling. */
    private int countMatchingRows(ItemStack target) {
        // Gives the length of the scrollable list: 15, 9 or 0 with the current catalogue. The
        // wheel, click, drag and render code derive their maximum scroll from it.
        int n = 0;
        for (PropertyDef d : propertyDefs) {
            if (rowApplies(d, target)) n++;
        }
        return n;
    }

    // ================================================================
    // === Init =======================================================
    // ================================================================


    @Override
    protected void m_7856_() {
        // Builds every widget at absolute positions derived from the panel's top-left corner, then
        // registers each widget once. Per-frame code only changes visibility, y position and
        // enabled state.
        super.m_7856_();
        // Panel origin. All widget coordinates below are offsets from it.
        int x = this.f_97735_;
        int y = this.f_97736_;

        // ---- Tab buttons (top edge, outside panel) ----
        this.btnTabMain = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.tab.main"),
                b -> switchTab(TAB_MAIN))
                .m_252794_(x + 30, y - 22)
                .m_253046_(60, 20)
                .m_253136_();

        // Tab buttons 60 or 65 wide with 5-pixel gaps: x+30..90, 95..155, 160..225 and 230..295,
        // all 22 pixels above the panel.
        this.btnTabModules = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.tab.modules"),
                b -> switchTab(TAB_MODULES))
                .m_252794_(x + 95, y - 22)
                .m_253046_(60, 20)
                .m_253136_();

        this.btnTabCorrections = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.tab.corrections"),
                b -> switchTab(TAB_CORRECTIONS))
                .m_252794_(x + 160, y - 22)
                .m_253046_(65, 20)
                .m_253136_();

        // State tab button; its content shows the overload count and explosion chance from the
        // menu.
        this.btnTabState = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.tab.state"),
                b -> switchTab(TAB_STATE))
                .m_252794_(x + 230, y - 22)
                .m_253046_(65, 20)
                .m_253136_();

        // ---- Main Tab: Toggle button ----
        this.btnToggle = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.status.off"),
                b -> sendButtonClick(0))
                .m_252794_(x + 270, y + 20)
                .m_253046_(35, 16)
                .m_253136_();

        // ---- Main Tab: Reset all fields to vanilla values ----
        this.btnReset = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.button.reset"),
                button -> {
                    // Reads slot 1 at click time rather than lastSeenTarget, so the reset always
                    // matches the slot's current stack.
                    ItemStack corrStack = this.f_97732_.m_38853_(1).m_7993_();
                    if (corrStack.m_41619_()) return;
                    // Walks by index because propertyBoxes.get(i) must belong to
                    // propertyDefs.get(i). Rows that do not apply to the current stack keep their
                    // text.
                    for (int i = 0; i < propertyDefs.size(); i++) {
                        PropertyDef def = propertyDefs.get(i);
                        if (!rowApplies(def, corrStack)) continue;
                        Object target = resolveTarget(def, corrStack);
                        if (target == null) continue;
                        // After this, the Ok buttons of rows whose stored override differs from
                        // vanilla turn enabled in the next frame, because their box text no longer
                        // equals the current value.
                        String text = def.vanillaText().apply(target);
                        propertyBoxes.get(i).m_94144_(text);
                    }
                })
                .m_252794_(x + 270, y + 38)
                .m_253046_(35, 16)
                .m_253136_();

        // ---- Correction Tab: Remove button ----
        this.btnRemoveCorrection = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.button.remove"),
                b -> removeSelectedCorrection())
                .m_252794_(x + 205, y + 20)
                .m_253046_(60, 16)
                .m_253136_();

        // The remove button starts hidden. It is shown only while the Corrections tab has a
        // selected item; switchTab, the grid click, render and removeSelectedCorrection all
        // recompute this.
        this.btnRemoveCorrection.f_93624_ = false;

        // Placed at x+35, y+85, spanning 235 by 32 pixels. It starts below the three-row property
        // viewport, which ends at y+86.
        this.specialPropertiesInput = new MultiLineEditBox(
                this.f_96547_,
                x + PROP_LABEL_X - 30,
                y + 85,
                235,
                32,
                Component.m_237113_(""),
                Component.m_237115_("gui.solrelix.property_corrector.special.placeholder"));

        this.specialPropertiesInput.m_239313_(300);

        // Recomputes autocomplete suggestions on every text change, so the overlay always reflects
        // the segment after the last comma.
        this.specialPropertiesInput.m_239273_(text -> updateSuggestions());

        // Apply is enabled only while the editor text differs from lastAppliedSpecialProperties;
        // render rechecks this each frame.
        this.btnApplySpecial = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.button.apply"),
                button -> applySpecialProperties())
                .m_252794_(x + PROP_LABEL_X - 30, y + 120)
                .m_253046_(90, 16)
                .m_253136_();

        // Clears the editor text only. The server keeps the stored entries until Apply sends the
        // empty text, or until Remove is used in the Corrections tab.
        this.btnSpecialReset = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.button.special_reset"),
                button -> {
                    ItemStack corrStack = this.f_97732_.m_38853_(1).m_7993_();
                    if (corrStack.m_41619_()) return;

                    // Clear in the editor only.
                    this.specialPropertiesInput.m_240159_("");
                })
                .m_252794_(x + PROP_LABEL_X + 65, y + 120)
                .m_253046_(90, 16)
                .m_253136_();
        // Must run before the loop below, because that loop creates exactly one box and one button
        // per definition, in the same order.
        buildPropertyDefs();

        // One EditBox + "Ok" button per property row; visibility is set per frame in render.
        this.propertyBoxes = new ArrayList<>();
        this.propertyButtons = new ArrayList<>();
        // Each Ok lambda captures its own box and the definition's OverrideType, so a press always
        // sends that row's text for that row's type.
        for (PropertyDef def : propertyDefs) {
            EditBox box = new EditBox(
                    this.f_96547_,
                    x + PROP_BOX_X,
                    y + PROP_VIEWPORT_TOP,
                    PROP_BOX_W,
                    16,
                    Component.m_237115_(def.labelKey()));
            // Accepts an optional minus, digits, an optional dot and digits, for example "-1.5",
            // "3." and "". Partial inputs such as "-" or "." pass this filter, but parsing in
            // applyValue rejects them and nothing is sent.
            box.m_94153_(s -> s.isEmpty() || s.matches("-?[0-9]*\\.?[0-9]*"));
            Button ok = Button.m_253074_(
                    Component.m_237115_("gui.solrelix.property_corrector.button.ok"),
                    button -> applyValue(box, def.type()))
                    .m_252794_(x + PROP_OK_X, y + PROP_VIEWPORT_TOP)
                    .m_253046_(26, 16)
                    .m_253136_();

            propertyBoxes.add(box);
            propertyButtons.add(ok);
            // All rows are registered now at the viewport top. Render later moves the visible ones
            // to their slot y and hides the rest.
            this.m_142416_(box);
            this.m_142416_(ok);
        }

        // The three color fields share x+115, at y+82, 100 and 118. This lines them up with the
        // labels drawn at y+84, 102 and 120 and with the swatches at x+137 in render.
        this.hologramColor1Input = new EditBox(this.f_96547_, x + CORR_GRID_X + 75, y + 82, 60, 14, Component.m_237115_("gui.solrelix.property_corrector.holo.color1"));
        this.hologramColor1Input.m_94199_(6);
        // Allows zero to six hex digits, so any accepted text parses into a 24-bit RGB value or,
        // when empty, fails to parse.
        this.hologramColor1Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        // Formatted as six uppercase hex digits: a stored 0xFF8000 shows as "FF8000", and 0x0000FF
        // as "0000FF".
        this.hologramColor1Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorStart()));

        this.hologramColor2Input = new EditBox(this.f_96547_, x + CORR_GRID_X + 75, y + 100, 60, 14, Component.m_237115_("gui.solrelix.property_corrector.holo.color2"));
        this.hologramColor2Input.m_94199_(6);
        this.hologramColor2Input.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        this.hologramColor2Input.m_94144_(String.format("%06X", this.f_97732_.getHologramColorEnd()));

        this.hologramColorMidInput = new EditBox(this.f_96547_, x + CORR_GRID_X + 75, y + 118, 60, 14, Component.m_237115_("gui.solrelix.property_corrector.holo.mid"));
        this.hologramColorMidInput.m_94199_(6);
        this.hologramColorMidInput.m_94153_(s -> s.matches("[0-9a-fA-F]{0,6}"));
        this.hologramColorMidInput.m_94144_(String.format("%06X", this.f_97732_.getHologramColorMid()));

        // Sends the start, mid and end colors together; it is visible only on the Modules tab when
        // the hologram module is installed.
        this.btnApplyHologramColors = Button.m_253074_(
                Component.m_237115_("gui.solrelix.property_corrector.holo.apply"),
                b -> applyHologramColors())
                .m_252794_(x + CORR_GRID_X + 10, y + 136)
                .m_253046_(70, 16)
                .m_253136_();

        // Register all widgets (once!)
        this.m_142416_(this.btnTabMain);
        // Registration order here has no link to the row order of propertyBoxes, which were
        // registered inside their own loop.
        this.m_142416_(this.btnTabModules);
        this.m_142416_(this.btnTabCorrections);
        this.m_142416_(this.btnTabState);
        this.m_142416_(this.btnToggle);
        this.m_142416_(this.btnReset);
        this.m_142416_(this.btnRemoveCorrection);
        this.m_142416_(this.specialPropertiesInput);
        this.m_142416_(this.btnApplySpecial);
        this.m_142416_(this.btnSpecialReset);

        this.m_142416_(this.hologramColor1Input);
        this.m_142416_(this.hologramColor2Input);
        this.m_142416_(this.hologramColorMidInput);
        this.m_142416_(this.btnApplyHologramColors);

        // Set initial visibility
        switchTab(TAB_MAIN);
    }

    /**
     * The full property catalogue (display order). KISS: simple data, pure UI.
     * Value text lambdas read from existing sources — vanilla + blockEntity override maps;
     * the screen does not introduce a new cache.
     */
    private void buildPropertyDefs() {
        // Six block rows come first, then nine item rows. This order sets both the display order
        // and the index that links each definition to its box and button.
        List<PropertyDef> d = new ArrayList<>();

        // ---- Block properties ----
        d.add(new PropertyDef("property.solrelix.hardness", OverrideType.HARDNESS, TargetKind.BLOCK,
                o -> vanillaHardnessText((Block) o),
                (ent, o) -> { Float v = ent.getHardnessOverrides().get((Block) o); return v != null ? String.valueOf(v) : null; }));
        // Each override lambda returns the stored value as text, or null when the block entity has
        // no entry. Auto-fill and the Ok-button check treat null as "show the vanilla value".
        d.add(new PropertyDef("property.solrelix.resistance", OverrideType.RESISTANCE, TargetKind.BLOCK,
                o -> vanillaResistanceText((Block) o),
                (ent, o) -> { Float v = ent.getResistanceOverrides().get((Block) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.flammability", OverrideType.FLAMMABILITY, TargetKind.BLOCK,
                o -> vanillaFlammabilityText((Block) o),
                (ent, o) -> { Integer v = ent.getFlammabilityOverrides().get((Block) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.firespeed", OverrideType.FIRESPEED, TargetKind.BLOCK,
                o -> vanillaFirespeedText((Block) o),
                (ent, o) -> { Integer v = ent.getFirespeedOverrides().get((Block) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.friction", OverrideType.FRICTION, TargetKind.BLOCK,
                o -> vanillaFrictionText((Block) o),
                (ent, o) -> { Float v = ent.getFrictionOverrides().get((Block) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.light", OverrideType.LIGHT, TargetKind.BLOCK,
                o -> vanillaLightText((Block) o),
                (ent, o) -> { Integer v = ent.getLightOverrides().get((Block) o); return v != null ? String.valueOf(v) : null; }));

        // ---- Item properties ----
        d.add(new PropertyDef("property.solrelix.attack_damage", OverrideType.ATTACK_DAMAGE, TargetKind.ITEM,
                o -> vanillaAttackDamageText((Item) o),
                (ent, o) -> { Double v = ent.getAttackDamageOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.attack_speed", OverrideType.ATTACK_SPEED, TargetKind.ITEM,
                o -> vanillaAttackSpeedText((Item) o),
                (ent, o) -> { Double v = ent.getAttackSpeedOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        // Knockback has no helper method; it reads the additive modifiers with a fallback of 0.0
        // and one decimal.
        d.add(new PropertyDef("property.solrelix.attack_knockback", OverrideType.ATTACK_KNOCKBACK, TargetKind.ITEM,
                o -> safe(() -> String.format(java.util.Locale.US, "%.1f", getBaseAttribute((Item) o, Attributes.f_22282_, 0.0))),
                (ent, o) -> { Double v = ent.getAttackKnockbackOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.entity_reach", OverrideType.ENTITY_REACH, TargetKind.ITEM,
                o -> vanillaEntityReachText((Item) o),
                (ent, o) -> { Double v = ent.getEntityReachOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.block_reach", OverrideType.BLOCK_REACH, TargetKind.ITEM,
                o -> vanillaBlockReachText((Item) o),
                (ent, o) -> { Double v = ent.getBlockReachOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.dig_speed", OverrideType.DIGSPEED, TargetKind.ITEM,
                o -> vanillaDigSpeedText((Item) o),
                (ent, o) -> { Float v = ent.getDigSpeedOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.armor", OverrideType.ARMOR, TargetKind.ITEM,
                o -> vanillaArmorText((Item) o),
                (ent, o) -> { Double v = ent.getArmorOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        d.add(new PropertyDef("property.solrelix.armor_toughness", OverrideType.ARMOR_TOUGHNESS, TargetKind.ITEM,
                o -> vanillaArmorToughnessText((Item) o),
                (ent, o) -> { Double v = ent.getArmorToughnessOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));
        // Knockback resistance uses two decimals, so a modifier sum of 0.1 shows as "0.10".
        d.add(new PropertyDef("property.solrelix.knockback_resistance", OverrideType.KNOCKBACK_RESISTANCE, TargetKind.ITEM,
                o -> safe(() -> String.format(java.util.Locale.US, "%.2f", getBaseAttribute((Item) o, Attributes.f_22278_, 0.0))),
                (ent, o) -> { Double v = ent.getKnockbackResistanceOverrides().get((Item) o); return v != null ? String.valueOf(v) : null; }));

        // Replaces the whole catalogue; the box and button loop in init reads it right after this
        // call.
        this.propertyDefs = d;
    }

    /** Run a lambda but never propagate: a broken mod must not crash the UI. */
    private static String safe(java.util.function.Supplier<String> s) {
        // Any Throwable, including errors from other mods' block or item code, is printed and
        // turned into "?". The row then shows "?" and its Ok button stays enabled until the text
        // matches it.
        try { return s.get(); } catch (Throwable t) { t.printStackTrace(); return "?"; }
    }

    // ---- Vanilla value helpers (best-effort, fully defensive) ----
    private String vanillaHardnessText(Block b) {
        // Reads hardness from the block's default state, using the client level and the origin
        // position as context. Locale.US keeps '.' as the decimal separator, which the value box
        // filter requires.
        return safe(() -> String.format(java.util.Locale.US, "%.1f", b.m_49966_().m_60800_(net.minecraft.client.Minecraft.m_91087_().f_91073_, net.minecraft.core.BlockPos.f_121853_)));
    }
    private String vanillaResistanceText(Block b) {
        // Explosion resistance from the default state at the origin, with null passed as the
        // explosion argument.
        return safe(() -> String.format(java.util.Locale.US, "%.1f", b.getExplosionResistance(b.m_49966_(), net.minecraft.client.Minecraft.m_91087_().f_91073_, net.minecraft.core.BlockPos.f_121853_, null)));
    }
    private String vanillaFlammabilityText(Block b) {
        // Flammability queried for the up face of the default state at the origin.
        return safe(() -> String.valueOf(b.getFlammability(b.m_49966_(), net.minecraft.client.Minecraft.m_91087_().f_91073_, net.minecraft.core.BlockPos.f_121853_, net.minecraft.core.Direction.UP)));
    }
    private String vanillaFirespeedText(Block b) {
        return safe(() -> String.valueOf(b.getFireSpreadSpeed(b.m_49966_(), net.minecraft.client.Minecraft.m_91087_().f_91073_, net.minecraft.core.BlockPos.f_121853_, net.minecraft.core.Direction.UP)));
    }
    private String vanillaFrictionText(Block b) {
        // Friction from the default state with no entity; two decimals, so 0.98 shows as "0.98".
        return safe(() -> String.format(java.util.Locale.US, "%.2f", b.getFriction(b.m_49966_(), net.minecraft.client.Minecraft.m_91087_().f_91073_, net.minecraft.core.BlockPos.f_121853_, null)));
    }
    private String vanillaLightText(Block b) {
        // Light value of the default state, shown as a plain integer.
        return safe(() -> String.valueOf(b.m_49966_().m_60791_()));
    }
    private String vanillaAttackDamageText(Item i) {
        // Attack damage with a fallback of 1.0 plus additive modifiers: a sword granting +6 shows
        // "7.0".
        return safe(() -> String.format(java.util.Locale.US, "%.1f", getBaseAttribute(i, Attributes.f_22281_, 1.0)));
    }
    private String vanillaAttackSpeedText(Item i) {
        // Attack speed with a fallback of 4.0: an additive modifier of -2.4 gives 1.6, shown as
        // "1.60".
        return safe(() -> String.format(java.util.Locale.US, "%.2f", getBaseAttribute(i, Attributes.f_22283_, 4.0)));
    }
    private String vanillaEntityReachText(Item i) {
        // Entity reach starts from 3.0; block reach below starts from 4.5. Both come from the
        // Forge attributes.
        return safe(() -> String.format(java.util.Locale.US, "%.1f", getBaseAttribute(i, ForgeMod.ENTITY_REACH.get(), 3.0)));
    }
    private String vanillaBlockReachText(Item i) {
        return safe(() -> String.format(java.util.Locale.US, "%.1f", getBaseAttribute(i, ForgeMod.BLOCK_REACH.get(), 4.5)));
    }
    private String vanillaDigSpeedText(Item i) {
        // Dig speed of a fresh stack measured against the default state of one fixed reference
        // block, not against the target block.
        return safe(() -> String.format(java.util.Locale.US, "%.1f", new ItemStack(i).m_41691_(net.minecraft.world.level.block.Blocks.f_50069_.m_49966_())));
    }
    private String vanillaArmorText(Item i) {
        // Armor and toughness start from 0.0, so items without those modifiers show "0.0".
        return safe(() -> String.format(java.util.Locale.US, "%.1f", getBaseAttribute(i, Attributes.f_22284_, 0.0)));
    }
    private String vanillaArmorToughnessText(Item i) {
        return safe(() -> String.format(java.util.Locale.US, "%.1f", getBaseAttribute(i, Attributes.f_22285_, 0.0)));
    }

    /**
     * Best-effort generic reader: the fallback plus all ADDITION modifiers the item
     * grants in its own equipment slot.
     */
    private double getBaseAttribute(Item item, Attribute attr, double fallback) {
        // Builds a one-item stack, asks which equipment slot it belongs to, and sums the additive
        // modifiers it grants for this attribute in that slot. The result is the fallback plus
        // that sum.
        ItemStack stack = new ItemStack(item);
        EquipmentSlot slot = LivingEntity.m_147233_(stack);
        Collection<AttributeModifier> mods = stack.m_41638_(slot).get(attr);
        double val = fallback;
        for (AttributeModifier mod : mods) {
            // Only ADDITION modifiers are counted; other operations are ignored, so the text is
            // not always the final in-game value.
            if (mod.m_22217_() == AttributeModifier.Operation.ADDITION) {
                val += mod.m_22218_();
            }
        }
        return val;
    }


    /**
     * Visible only while a Corrections entry is selected; pressing it runs
     * removeSelectedCorrection.
     */
    private Button btnRemoveCorrection;
    /**
     * Main tab button that empties the special properties editor without sending anything.
     */
    private Button btnSpecialReset;


    // ================================================================
    // === Tab switching ==============================================
    // ================================================================

    private void switchTab(int tab) {
        // The menu's activeTab drives all per-frame visibility in render, so it is set before
        // anything else here.
        this.f_97732_.activeTab = tab;
        // Ids are sent offset by 10, so Main, Modules, Corrections and State send 10, 11, 12 and
        // 13; id 0 is used by the toggle button.
        sendButtonClick(10 + tab);
        if (tab != TAB_CORRECTIONS) {
            // Leaving Corrections drops the selection, so returning to that tab starts with no
            // detail panel.
            this.selectedCorrectionItem = null;
        }
        // Show the remove button only in the corrections tab (when an item is selected).
        this.btnRemoveCorrection.f_93624_ = (tab == TAB_CORRECTIONS) && (this.selectedCorrectionItem != null);
        // Widget visibility is updated per-frame in render() based on activeTab
    }

    /**
     * Sends a vanilla container button click tagged with this menu's container id. What each id
     * does is decided by the menu on the server.
     */
    private void sendButtonClick(int buttonId) {
        Minecraft.m_91087_().f_91074_.f_108617_.m_104955_(
                new ServerboundContainerButtonClickPacket(this.f_97732_.f_38840_, buttonId));
    }

    /**
     * Parses the box text as a float and sends it with the block entity position and the row's
     * type. Integer properties such as light or flammability are also sent as floats, for example
     * "12" becomes 12.0f.
     */
    private void applyValue(EditBox box, OverrideType type) {
        // Check if slot 1 (target) is empty – prevent accidental editing
        ItemStack targetStack = this.f_97732_.m_38853_(1).m_7993_();
        // With slot 1 empty no row is visible, but the guard also covers a stale click after the
        // stack was taken out.
        if (targetStack.m_41619_()) return;

        try {
            // Commas are turned into dots before parsing; Float.parseFloat would reject "2,5".
            String text = box.m_94155_().replace(',', '.');
            float value = Float.parseFloat(text);
            ModMessages.sendToServer(new SetPropertyOverridePacket(
                    this.f_97732_.blockEntity.m_58899_(), type, value));
        } catch (NumberFormatException e) {
            // Invalid input is ignored
        }
    }

    /**
     * Sends the raw editor text with the block entity position; how it is split into keys and
     * values is not done here.
     */
    private void applySpecialProperties() {
        // Check if slot 1 (target) is empty
        ItemStack targetStack = this.f_97732_.m_38853_(1).m_7993_();
        if (targetStack.m_41619_()) return;

        ModMessages.sendToServer(new SetSpecialPropertiesPacket(
                this.f_97732_.blockEntity.m_58899_(),
                this.specialPropertiesInput.m_239249_()
        ));
        // Recording what was sent disables Apply until the user edits the text again.
        this.lastAppliedSpecialProperties = this.specialPropertiesInput.m_239249_();
    }

    /** Removes ALL overrides for the selected Block/Item (per type + special properties). */
    private void removeSelectedCorrection() {
        // Sends removal packets for every type the catalogue knows, without checking which ones
        // are stored: 6 block types when the item is a BlockItem with a registered block, 9 item
        // types, and one special-properties removal, so up to 16 packets.
        if (this.selectedCorrectionItem == null) return;

        // Without a registry key nothing is sent, but the selection and Main-tab cache below are
        // still cleared.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(this.selectedCorrectionItem);
        BlockPos pos = this.f_97732_.blockEntity.m_58899_();

        if (itemId != null) {
            if (this.selectedCorrectionItem instanceof BlockItem blockItem) {
                // Block overrides
                ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(blockItem.m_40614_());
                if (blockId != null) {
                    // Block overrides are keyed by the block's registry id, not the item's.
                    for (OverrideType t : new OverrideType[]{OverrideType.HARDNESS, OverrideType.RESISTANCE, OverrideType.FLAMMABILITY,
                                                              OverrideType.FIRESPEED, OverrideType.FRICTION, OverrideType.LIGHT}) {
                        ModMessages.sendToServer(new RemovePropertyOverridePacket(pos, blockId, t));
                    }
                }
            }
            // Item overrides (also sent for BlockItems)
            for (OverrideType t : new OverrideType[]{OverrideType.ATTACK_DAMAGE, OverrideType.ATTACK_SPEED,
                                                      OverrideType.ATTACK_KNOCKBACK, OverrideType.ENTITY_REACH, OverrideType.BLOCK_REACH,
                                                      OverrideType.DIGSPEED, OverrideType.ARMOR,
                                                      OverrideType.ARMOR_TOUGHNESS, OverrideType.KNOCKBACK_RESISTANCE}) {
                // Item types are sent for BlockItems too, because block items can also carry item
                // overrides.
                ModMessages.sendToServer(new RemovePropertyOverridePacket(pos, itemId, t));
            }
            // Remove special properties
            ModMessages.sendToServer(new RemoveSpecialPropertiesPacket(pos, itemId));
        }
        // Forget the Main Tab target so its fields are reloaded on the next frame
        this.lastSeenTarget = ItemStack.f_41583_;

        // The grid will drop the entry once the server's removal reaches the block entity maps;
        // until then it may still show it, unselected.
        this.selectedCorrectionItem = null;
        this.btnRemoveCorrection.f_93624_ = false;
    }

    /**
     * Collects all Items that have any override/special property in this device.
     * Used as the correction grid source list.
     */
    private List<Item> collectAllCorrectedTargets() {
        // A LinkedHashSet removes duplicates while keeping first-insertion order: block-keyed
        // entries first, then item-keyed ones, then special properties. That order is the grid
        // order.
        LinkedHashSet<Item> set = new LinkedHashSet<>();
        // Block keys are converted with m_5456_ so blocks and items share one Item set; a block
        // with several overrides, or with both block and item overrides, appears once.
        this.f_97732_.blockEntity.getHardnessOverrides().keySet().forEach(b -> set.add(b.m_5456_()));
        this.f_97732_.blockEntity.getResistanceOverrides().keySet().forEach(b -> set.add(b.m_5456_()));
        this.f_97732_.blockEntity.getFlammabilityOverrides().keySet().forEach(b -> set.add(b.m_5456_()));
        this.f_97732_.blockEntity.getFirespeedOverrides().keySet().forEach(b -> set.add(b.m_5456_()));
        this.f_97732_.blockEntity.getFrictionOverrides().keySet().forEach(b -> set.add(b.m_5456_()));
        this.f_97732_.blockEntity.getLightOverrides().keySet().forEach(b -> set.add(b.m_5456_()));
        set.addAll(this.f_97732_.blockEntity.getAttackDamageOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getAttackSpeedOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getAttackKnockbackOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getEntityReachOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getBlockReachOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getDigSpeedOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getArmorOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getArmorToughnessOverrides().keySet());
        set.addAll(this.f_97732_.blockEntity.getKnockbackResistanceOverrides().keySet());
        // Items that only have special properties are included too.
        set.addAll(this.f_97732_.blockEntity.getAllSpecialProperties().keySet());
        // Rebuilt on every call (each Corrections frame, click and drag). The click code relies on
        // getting the same order as the last draw.
        return new ArrayList<>(set);
    }

    // ================================================================
    // === Rendering ==================================================
    // ================================================================

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // The hologram fields and button show only on the Modules tab, and only when the block
        // entity has the hologram projector module. The null check keeps this false when the block
        // entity is absent.
        boolean hasHolo = this.f_97732_.blockEntity != null && this.f_97732_.blockEntity.hasModule(ModItems.MODULE_HOLO_PROJECTOR.get());
        this.hologramColor1Input.f_93624_ = hasHolo && this.f_97732_.activeTab == TAB_MODULES;
        this.hologramColor2Input.f_93624_ = hasHolo && this.f_97732_.activeTab == TAB_MODULES;
        this.hologramColorMidInput.f_93624_ = hasHolo && this.f_97732_.activeTab == TAB_MODULES;
        this.btnApplyHologramColors.f_93624_ = hasHolo && this.f_97732_.activeTab == TAB_MODULES;

        int x = this.f_97735_;
        int y = this.f_97736_;

        // ---- Main Background ----
        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, 0xFF2B2B36);
        // The inner rectangle is inset by 2 pixels, leaving a 2-pixel border in the outer color.
        graphics.m_280509_(x + 2, y + 2, x + this.f_97726_ - 2, y + this.f_97727_ - 2, 0xFF1C1C24);

        // Footer Line
        graphics.m_280509_(x + 2, y + 195, x + this.f_97726_ - 2, y + 197, 0xFFFFFFFF);

        // ---- Left Side: Energy Bar (Persistent) ----
        int energyBarX = x + 10;
        // Energy gauge at x+10, 16 by 165 pixels, drawn on every tab.
        int energyBarY = y + 20;
        int energyBarW = 16;
        int energyBarH = 165;
        graphics.m_280509_(energyBarX, energyBarY, energyBarX + energyBarW, energyBarY + energyBarH, 0xFF0A0A0F); // Track
        
        int energy = this.f_97732_.getEnergyStored();
        // Clamped to at least 1 so a zero capacity cannot divide by zero.
        int maxE = Math.max(1, this.f_97732_.getMaxEnergyStored());
        // Proportional fill height: 500 of 1000 FE gives round(165 × 0.5) = round(82.5) = 83
        // pixels.
        int fill = Math.round(energyBarH * ((float) energy / maxE));
        // The fill grows upward from the bottom: its top is the track top plus (165 − fill).
        graphics.m_280509_(energyBarX, energyBarY + (energyBarH - fill), energyBarX + energyBarW, energyBarY + energyBarH, 0xFFE0553C); // Fill

        // Toggle Button label reflects the current state
        boolean isActive = this.f_97732_.isActive();
        String statusKey = isActive ? "gui.solrelix.property_corrector.status.on" : "gui.solrelix.property_corrector.status.off";
        // The toggle label is refreshed every frame from the menu, so a server-side state change
        // shows without a click.
        this.btnToggle.m_93666_(Component.m_237115_(statusKey));

        // Update visibility based on activeTab
        // Slot 1 holds the target item
        ItemStack targetStack = this.f_97732_.m_38853_(1).m_7993_();
        // The Main tab widgets follow the active tab each frame. The row widgets are handled in
        // the loop further down.
        boolean isMain = this.f_97732_.activeTab == TAB_MAIN;
        this.btnToggle.f_93624_    = isMain;
        this.btnReset.f_93624_     = isMain;
        this.specialPropertiesInput.f_93624_ = isMain;
        this.btnApplySpecial.f_93624_ = isMain;
        this.btnSpecialReset.f_93624_ = isMain;
        // Enabled only while the editor text differs from what was last loaded or applied.
        this.btnApplySpecial.f_93623_ = !specialPropertiesInput.m_239249_().equals(lastAppliedSpecialProperties);

        // === Auto-Fill: When the target item changes, load the current override values into the fields ===
        if (!ItemStack.m_41728_(targetStack, this.lastSeenTarget)) {
            // Remembers the stack so this reload runs once per change instead of every frame,
            // which would overwrite the user's typing.
            this.lastSeenTarget = targetStack.m_41777_();
            // A new target starts its list at the top.
            this.propertyScroll = 0;
            // Loads each matching row: the stored override if there is one, otherwise the vanilla
            // value. Rows that do not match keep their old text but stay hidden.
            for (int i = 0; i < propertyDefs.size(); i++) {
                PropertyDef def = propertyDefs.get(i);
                if (!rowApplies(def, targetStack)) continue;
                Object target = resolveTarget(def, targetStack);
                EditBox box = propertyBoxes.get(i);
                if (target != null) {
                    String ov = def.overrideText().apply(this.f_97732_.blockEntity, target);
                    box.m_94144_(ov != null ? ov : def.vanillaText().apply(target));
                } else {
                    // A block row whose target resolves to null is cleared.
                    box.m_94144_("");
                }
            }
            // Special Properties: load the existing entries for this target
            if (!targetStack.m_41619_()) {
                // An item with no entry falls back to an empty map, which joins to "".
                java.util.Map<String, String> existing = this.f_97732_.blockEntity.getAllSpecialProperties().getOrDefault(targetStack.m_41720_(), java.util.Map.of());
                // Joined as "key=value" pairs separated by ", ": a map holding glow=true and
                // speed=2 becomes "glow=true, speed=2", in the map's own order.
                String propsStr = existing.entrySet().stream()
                        .map(entry -> entry.getKey() + "=" + entry.getValue())
                        .collect(java.util.stream.Collectors.joining(", "));
                this.specialPropertiesInput.m_240159_(propsStr);
                // The loaded text counts as applied, so Apply stays disabled until it is edited.
                this.lastAppliedSpecialProperties = propsStr;
            } else {
                this.specialPropertiesInput.m_240159_("");
                this.lastAppliedSpecialProperties = "";
            }
        }

        // Show only the visible slice of matching rows; never remove/add widgets.
        int totalMatching = countMatchingRows(targetStack);
        // Index among matching rows only. Together with propertyScroll it picks the three rows
        // that fit the viewport.
        int visibleSlot = 0;
        for (int i = 0; i < propertyDefs.size(); i++) {
            PropertyDef def = propertyDefs.get(i);
            EditBox box = propertyBoxes.get(i);
            Button btn = propertyButtons.get(i);
            boolean match = rowApplies(def, targetStack);
            // With 9 item rows and propertyScroll 2, matching rows 2, 3 and 4 are visible and land
            // in viewport slots 0, 1 and 2.
            boolean visible = isMain && match
                    && visibleSlot >= propertyScroll
                    && visibleSlot < propertyScroll + PROP_ROWS_VISIBLE;
            box.f_93624_ = visible;
            btn.f_93624_ = visible;
            if (match) {
                if (visible) {
                    // Slot position: viewport slot 1 is at y+20+22 = y+42.
                    int wy = y + PROP_VIEWPORT_TOP + (visibleSlot - propertyScroll) * PROP_ROW_HEIGHT;
                    box.m_253211_(wy);
                    btn.m_253211_(wy);

                    // Enable the Ok button only if the text field differs from the current override/vanilla value
                    Object target = resolveTarget(def, targetStack);
                    String ov = def.overrideText().apply(this.f_97732_.blockEntity, target);
                    String currentVal = ov != null ? ov : def.vanillaText().apply(target);
                    // Enabled only when the typed text differs from the override text or, failing
                    // that, the vanilla text. Because the override comes from String.valueOf, a
                    // stored 2.0f compares as "2.0".
                    btn.f_93623_ = !box.m_94155_().equals(currentVal);
                }
                // Counted for every matching row, visible or not, so later rows keep their place
                // in the list.
                visibleSlot++;
            }
        }

        // ---- Tab-specific content ----
        if (this.f_97732_.activeTab == TAB_MAIN) {
            // Slot backgrounds
            graphics.m_280509_(x + 35, y + 24, x + 54, y + 43, 0xFF40404A);
            // Two framed 16-pixel backgrounds at x+35: one at y+24 and one at y+54.
            graphics.m_280509_(x + 36, y + 25, x + 52, y + 41, 0xFF1C1C24);

            graphics.m_280509_(x + 35, y + 54, x + 54, y + 73, 0xFF40404A);
            graphics.m_280509_(x + 36, y + 55, x + 52, y + 71, 0xFF1C1C24);

            if (!targetStack.m_41619_()) {
                // Visible slice of property labels; boxes/buttons positioned at render time.
                int shown = 0;
                // Walks the matching rows in the same order as the widget loop above, so each
                // label lands beside its own box.
                for (int i = 0; i < propertyDefs.size(); i++) {
                    PropertyDef def = propertyDefs.get(i);
                    if (!rowApplies(def, targetStack)) continue;
                    if (shown >= propertyScroll && shown < propertyScroll + PROP_ROWS_VISIBLE) {
                        // The +4 lowers the text inside its 22-pixel row: slot 0 is drawn at y+24.
                        int labelY = y + PROP_VIEWPORT_TOP + (shown - propertyScroll) * PROP_ROW_HEIGHT + 4;
                        graphics.m_280056_(this.f_96547_,
                                Component.m_237115_(def.labelKey()).getString() + ":",
                                x + PROP_LABEL_X, labelY, 0xA0A0FF, false);
                    }
                    shown++;
                }
                // Scrollbar when the list overflows the viewport.
                if (totalMatching > PROP_ROWS_VISIBLE) {
                    // Vertical bar 4 pixels wide at x+265, as tall as the three-row viewport (66
                    // pixels).
                    int sbX = x + PROP_OK_X + 32;
                    int sbY = y + PROP_VIEWPORT_TOP;
                    int sbH = PROP_ROWS_VISIBLE * PROP_ROW_HEIGHT;
                    graphics.m_280509_(sbX, sbY, sbX + 4, sbY + sbH, 0xFF0A0A0F);
                    int maxScroll = totalMatching - PROP_ROWS_VISIBLE;
                    // With 9 rows: the thumb is max(10, 66×3/9) = 22 pixels tall and maxScroll is
                    // 6. At propertyScroll 3 its top is sbY + 44×3/6 = sbY+22.
                    int barTh = Math.max(10, sbH * PROP_ROWS_VISIBLE / totalMatching);
                    int barTy = sbY + (sbH - barTh) * propertyScroll / Math.max(1, maxScroll);
                    graphics.m_280509_(sbX, barTy, sbX + 4, barTy + barTh, 0xFFE0553C);
                }
            } else {
                // Two hint lines take the list's place while slot 1 is empty.
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.place_target").getString(),
                        x + PROP_LABEL_X, y + 30, 0x808080, false);
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.place_target_hint").getString(),
                        x + PROP_LABEL_X, y + 42, 0x808080, false);
            }

            // ---- Zone Information ----
            String statusKey2 = this.f_97732_.isActive()
                    ? "gui.solrelix.property_corrector.status.active"
                    : "gui.solrelix.property_corrector.status.inactive";
            // Status line driven by the menu's active flag; it uses different translation keys
            // from the toggle button.
            graphics.m_280056_(this.f_96547_,
                    Component.m_237115_("gui.solrelix.property_corrector.status.label").getString()
                            + " " + Component.m_237115_(statusKey2).getString(),
                    x + 35, y + 145, 0xE0E0E0, false);

            // Zone dimensions from Quantum Markers
            ItemStack markerStack = this.f_97732_.m_38853_(0).m_7993_();
            // The zone size comes from the two points stored on the stack in slot 0. If either
            // point is missing, nothing is drawn in this column.
            if (!markerStack.m_41619_()) {
                BlockPos pA = QuantumMarkerItem.getPointA(markerStack);
                BlockPos pB = QuantumMarkerItem.getPointB(markerStack);
                if (pA != null && pB != null) {
                    // Sizes are inclusive of both ends: x values 0 and 4 give a width of 5.
                    int dx = Math.abs(pA.m_123341_() - pB.m_123341_()) + 1;
                    int dy = Math.abs(pA.m_123342_() - pB.m_123342_()) + 1;
                    int dz = Math.abs(pA.m_123343_() - pB.m_123343_()) + 1;
                    graphics.m_280056_(this.f_96547_,
                            Component.m_237110_("gui.solrelix.property_corrector.zone_size", dx, dy, dz).getString(),
                            x + 190, y + 145, 0xA0A0FF, false);

                    graphics.m_280056_(this.f_96547_,
                            Component.m_237110_("gui.solrelix.property_corrector.point_a", pA.m_123344_()).getString(),
                            x + 190, y + 158, 0x8080FF, false);
                    graphics.m_280056_(this.f_96547_,
                            Component.m_237110_("gui.solrelix.property_corrector.point_b", pB.m_123344_()).getString(),
                            x + 190, y + 171, 0x8080FF, false);
                }
            } else {
                // Shown only when slot 0 is empty, not when the marker lacks a point.
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.no_marker").getString(),
                        x + 190, y + 158, 0x808080, false);
            }

            // Corrections Count in zone
            graphics.m_280056_(this.f_96547_,
                    Component.m_237110_("gui.solrelix.property_corrector.corrections_count",
                            this.f_97732_.getOverrideCount()).getString(),
                    x + 35, y + 158, 0xA0A0FF, false);

            // Energy Cost display
            graphics.m_280056_(this.f_96547_,
                    Component.m_237110_("gui.solrelix.property_corrector.energy_cost",
                            this.f_97732_.getActiveEnergyCost()).getString(),
                    x + 35, y + 171, 0xFFAA00, false);

            // --- Overload Alert Icon ---
            if (this.f_97732_.isOverloaded()) {
                // Overload indicator in the top-right corner, shown only while the menu reports
                // overload.
                int iconX = x + 290;
                int iconY = y + 5;
                long time = net.minecraft.client.Minecraft.m_91087_().f_91073_.m_46467_();
                // Switches between red and orange every 10 counts of the client level's time
                // value.
                int color = (time % 20 < 10) ? 0xFFFF3333 : 0xFFFFAA00;

                // Blinking pixel square with an exclamation mark
                graphics.m_280509_(iconX, iconY, iconX + 12, iconY + 12, 0xFF000000);
                // A colored 10-pixel square inside a black 1-pixel frame, with two black bars
                // forming an exclamation mark.
                graphics.m_280509_(iconX + 1, iconY + 1, iconX + 11, iconY + 11, color);
                graphics.m_280509_(iconX + 5, iconY + 3, iconX + 7, iconY + 7, 0xFF000000);
                graphics.m_280509_(iconX + 5, iconY + 8, iconX + 7, iconY + 9, 0xFF000000);

                // The label starts 60 pixels left of the icon.
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.overload").getString(),
                        iconX - 60, iconY + 2, 0xFFFF3333, false);
            }
        } else if (this.f_97732_.activeTab == TAB_MODULES) {
            // Title
            graphics.m_280056_(this.f_96547_,
                    Component.m_237115_("gui.solrelix.property_corrector.modules.title").getString(),
                    x + CORR_GRID_X + 18, y + 20, 0xE0E0E0, false);

            // Draw 5 Slots (58, 76, 94, 112, 130 relative to left)
            for (int i = 0; i < 5; i++) {
                // Five framed module slot backgrounds, 18 pixels apart at y+40; only the frames
                // are drawn here.
                int sx = x + CORR_GRID_X + 18 + i * 18;
                int sy = y + 40;
                graphics.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17, 0xFF40404A); // Slot Border
                graphics.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF1C1C24);       // Slot Background
            }

            // Holo Colors
            if (hasHolo) {
                // Hologram section labels are drawn only when the module is present, matching the
                // field visibility set at the top of this method.
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.holo.projector").getString(),
                        x + CORR_GRID_X + 10, y + 70, 0xA0A0FF, false);

                // Color field labels
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.holo.gradient1").getString(),
                        x + CORR_GRID_X + 10, y + 84, 0xE0E0E0, false);
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.holo.gradient2").getString(),
                        x + CORR_GRID_X + 10, y + 102, 0xE0E0E0, false);
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.holo.mid_label").getString(),
                        x + CORR_GRID_X + 10, y + 120, 0xE0E0E0, false);

                // Live swatches follow the typed hex, falling back to the stored color.
                int rawMid = parseHexSafe(this.hologramColorMidInput.m_94155_(), this.f_97732_.getHologramColorMid());
                // The swatch follows the typed text; while the field is empty or unparsable it
                // shows the stored color. OR-ing in 0xFF000000 makes it opaque.
                graphics.m_280509_(x + CORR_GRID_X + 97, y + 118,
                        x + CORR_GRID_X + 111, y + 132, 0xFF000000 | rawMid);

                // Start and end swatches, next to their color fields.
                int sw1 = parseHexSafe(this.hologramColor1Input.m_94155_(), this.f_97732_.getHologramColorStart());
                // Same fallback for the start and end colors: a field holding "FF" draws
                // 0xFF0000FF.
                int sw2 = parseHexSafe(this.hologramColor2Input.m_94155_(), this.f_97732_.getHologramColorEnd());

                // Swatches at x+137, next to each field.
                graphics.m_280509_(x + CORR_GRID_X + 97, y + 82,
                        x + CORR_GRID_X + 111, y + 96, 0xFF000000 | sw1);
                graphics.m_280509_(x + CORR_GRID_X + 97, y + 100,
                        x + CORR_GRID_X + 111, y + 114, 0xFF000000 | sw2);
            }
        } else if (this.f_97732_.activeTab == TAB_CORRECTIONS) {
            // Title
            graphics.m_280056_(this.f_96547_,
                    Component.m_237115_("gui.solrelix.property_corrector.corrections.title").getString(),
                    x + CORR_GRID_X - 4, y + 20, 0xE0E0E0, false);

            // Grid layout
            List<Item> items = collectAllCorrectedTargets();
            // Columns needed for five rows each: 12 entries → ceil(2.4) = 3 columns; 37 entries →
            // 8 columns.
            int totalColumns = (int) Math.ceil(items.size() / (double) CORR_ROWS);
            int maxScroll = Math.max(0, totalColumns - CORR_COLS);
            // Clamps the scroll when the list shrinks: with 8 columns maxScroll is 2; if the list
            // drops to 3 columns, scrollColumn falls back to 0.
            this.scrollColumn = Math.min(this.scrollColumn, maxScroll);

            // Items in grid
            for (int i = 0; i < items.size(); i++) {
                // Column-major placement: entry 17 goes to column 3, row 2. With scrollColumn 2 it
                // is drawn in visible column 1, at x+60, y+90.
                int col = i / CORR_ROWS;
                int row = i % CORR_ROWS;
                // Only columns scrollColumn..scrollColumn+5 are drawn.
                if (col < scrollColumn || col >= scrollColumn + CORR_COLS) continue;
                int sx = x + CORR_GRID_X + (col - scrollColumn) * CORR_CELL;
                int sy = y + CORR_GRID_Y + row * CORR_CELL;
                Item corrItem = items.get(i);
                // Items compare by identity, which is enough for registry objects.
                boolean isSelected = (corrItem == this.selectedCorrectionItem);

                ItemStack icon = new ItemStack(corrItem);

                // The selected entry gets an orange frame; others get grey.
                graphics.m_280509_(sx - 1, sy - 1, sx + 17, sy + 17,
                        isSelected ? 0xFFE0553C : 0xFF40404A);
                graphics.m_280509_(sx, sy, sx + 16, sy + 16, 0xFF1C1C24);

                if (!icon.m_41619_()) {
                    // Drawn only for a non-empty stack.
                    graphics.m_280480_(icon, sx, sy);
                }

                // Tooltip on hover
                if (mouseX >= sx && mouseX <= sx + 16 && mouseY >= sy && mouseY <= sy + 16) {
                    // Hovering shows the item's name and its energy cost from the menu.
                    int itemCost = this.f_97732_.getItemEnergyCost(corrItem);
                    graphics.m_280557_(this.f_96547_,
                            Component.m_237110_("gui.solrelix.property_corrector.corrections.tooltip",
                                    icon.m_41786_().getString(), itemCost),
                            mouseX, mouseY);
                }
            }

            // Empty state message
            if (items.isEmpty()) {
                // Shown only when no override or special property is stored at all.
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.corrections.none")
                                .getString(),
                        x + CORR_GRID_X, y + 150, 0x808080, false);
            }
            // Scrollbar (only when necessary)
            if (totalColumns > CORR_COLS) {
                // Horizontal scrollbar below the grid at y+156, 120 pixels wide, shown only when
                // there are more than six columns.
                int sbX = x + CORR_GRID_X;
                int sbY = y + CORR_GRID_Y + CORR_ROWS * CORR_CELL + 6;
                int barW = CORR_COLS * CORR_CELL;
                graphics.m_280509_(sbX, sbY, sbX + barW, sbY + 4, 0xFF0A0A0F);
                // With 8 columns: thumb width max(10, 120×6/8) = 90, maxScroll 2; at scrollColumn
                // 1 it starts at sbX + 30×1/2 = sbX+15.
                int barTw = Math.max(10, barW * CORR_COLS / totalColumns);
                int barTx = sbX + (barW - barTw) * scrollColumn / Math.max(1, maxScroll);
                graphics.m_280509_(barTx, sbY, barTx + barTw, sbY + 4, 0xFFE0553C);
            }

            // Remove button state (visible only when an item is selected)
            this.btnRemoveCorrection.f_93624_ = (this.selectedCorrectionItem != null);
            // Detail panel at x+175, y+40: icon, name, then one line per stored override, each 12
            // pixels below the last.
            if (this.selectedCorrectionItem != null) {
                int detailX = x + 175;
                int detailY = y + 40;
                ItemStack selIcon = new ItemStack(this.selectedCorrectionItem);
                if (!selIcon.m_41619_()) {
                    graphics.m_280480_(selIcon, detailX, detailY);
                }
                // Long names scroll back and forth within 100 pixels.
                drawScrollingText(graphics, selIcon.m_41786_().getString(), detailX + 20, detailY + 5, 100, 0xE0E0E0);

                // Show overrides per category for this item
                int ly = detailY + 24;
                // Block-keyed overrides are listed only for BlockItems, looked up by their block.
                if (this.selectedCorrectionItem instanceof BlockItem bi) {
                    Block b = bi.m_40614_();
                    Float h = this.f_97732_.blockEntity.getHardnessOverrides().get(b);
                    Float r = this.f_97732_.blockEntity.getResistanceOverrides().get(b);
                    Integer flam = this.f_97732_.blockEntity.getFlammabilityOverrides().get(b);
                    Integer fs = this.f_97732_.blockEntity.getFirespeedOverrides().get(b);
                    Float fr = this.f_97732_.blockEntity.getFrictionOverrides().get(b);
                    Integer light = this.f_97732_.blockEntity.getLightOverrides().get(b);
                    // Each present value adds a line and moves ly down by 12, so missing values
                    // leave no gaps.
                    if (h != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.hardness"), h).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                    if (r != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.resistance"), r).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                    if (flam != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.flammability"), flam).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                    if (fs != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.firespeed"), fs).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                    if (fr != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.friction"), fr).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                    if (light != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.light"), light).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                }
                // Item-keyed overrides are looked up for every selection, BlockItems included.
                Double dmg = this.f_97732_.blockEntity.getAttackDamageOverrides().get(this.selectedCorrectionItem);
                Double spd = this.f_97732_.blockEntity.getAttackSpeedOverrides().get(this.selectedCorrectionItem);
                Double ak = this.f_97732_.blockEntity.getAttackKnockbackOverrides().get(this.selectedCorrectionItem);
                Double er = this.f_97732_.blockEntity.getEntityReachOverrides().get(this.selectedCorrectionItem);
                Double br = this.f_97732_.blockEntity.getBlockReachOverrides().get(this.selectedCorrectionItem);
                Float ds = this.f_97732_.blockEntity.getDigSpeedOverrides().get(this.selectedCorrectionItem);
                Double arm = this.f_97732_.blockEntity.getArmorOverrides().get(this.selectedCorrectionItem);
                Double tgh = this.f_97732_.blockEntity.getArmorToughnessOverrides().get(this.selectedCorrectionItem);
                Double kr = this.f_97732_.blockEntity.getKnockbackResistanceOverrides().get(this.selectedCorrectionItem);
                if (dmg != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.attack_damage"), dmg).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (spd != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.attack_speed"), spd).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (ak != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.attack_knockback"), ak).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (er != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.entity_reach"), er).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (br != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.block_reach"), br).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (ds != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.dig_speed"), ds).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (arm != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.armor"), arm).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (tgh != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.armor_toughness"), tgh).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                if (kr != null) { graphics.m_280056_(this.f_96547_, Component.m_237110_("gui.solrelix.property_corrector.corrections.detail", Component.m_237115_("property.solrelix.knockback_resistance"), kr).getString(), detailX, ly, 0xFFAA00, false); ly += 12; }
                // Special Properties
                java.util.Map<String, String> specialProps = this.f_97732_.blockEntity.getAllSpecialProperties().getOrDefault(this.selectedCorrectionItem, java.util.Map.of());
                // Special properties appear as one scrolling line, 120 pixels wide, under the last
                // override line.
                if (!specialProps.isEmpty()) {
                    String propsText = specialProps.entrySet().stream()
                            .map(e -> e.getKey() + "=" + e.getValue())
                            .collect(java.util.stream.Collectors.joining(", "));
                    drawScrollingText(graphics, propsText, detailX, ly, 120, 0xA0FFA0);
                }
            }
        } else if (this.f_97732_.activeTab == TAB_STATE) {
            graphics.m_280056_(this.f_96547_,
                    Component.m_237115_("gui.solrelix.property_corrector.state.title").getString(),
                    x + CORR_GRID_X - 4, y + 20, 0xE0E0E0, false);

            // Overload count and explosion chance come from the menu; the chance is treated as a
            // percentage.
            int ol = this.f_97732_.getOverloadCount();
            int chance = this.f_97732_.getExplosionChance();

            // Warning icon color based on level
            int iconColor = (chance >= 50) ? 0xFFFF3333 : (chance >= 20 ? 0xFFFFAA00 : 0xFFA0FFA0);

            // Draw Warning Icon (scaled glyph)
            int ix = x + CORR_GRID_X - 4;
            // Push, translate, scale and pop keep the 2.5× glyph scale from affecting anything
            // drawn after it.
            int iy = y + 42;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(ix, iy, 0);
            graphics.m_280168_().m_85841_(2.5f, 2.5f, 1.0f);
            graphics.m_280056_(this.f_96547_, "⚠", 0, 0, iconColor, false);
            graphics.m_280168_().m_85849_();

            graphics.m_280056_(this.f_96547_,
                    Component.m_237110_("gui.solrelix.property_corrector.state.overload_count", ol).getString(),
                    ix + 28, iy + 2, 0xE0E0E0, false);

            graphics.m_280056_(this.f_96547_,
                    Component.m_237110_("gui.solrelix.property_corrector.state.explosion_chance", chance).getString(),
                    ix + 28, iy + 14, iconColor, false);

            // Visual chance bar
            int barX = x + CORR_GRID_X - 4;
            int barY = y + 74;
            int barWidth = 180;
            int barHeight = 8;
            graphics.m_280509_(barX, barY, barX + barWidth, barY + barHeight, 0xFF0A0A0F);
            // Bar fill is the chance as a share of 180 pixels: a chance of 35 gives (int)(180 ×
            // 0.35) = 63 pixels.
            graphics.m_280509_(barX, barY, barX + (int) (barWidth * (chance / 100f)), barY + barHeight, iconColor);

            // Advice Text
            if (ol == 0) {
                // Checked first: with zero overloads this message shows whatever the chance is.
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.state.never_overloaded").getString(),
                        x + CORR_GRID_X - 4, y + 90, 0x808080, false);
            } else if (chance >= 50) {
                // The thresholds 50 and 20 match the icon color chosen above.
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.state.critical").getString(),
                        x + CORR_GRID_X - 4, y + 90, 0xFFFF3333, false);
            } else if (chance >= 20) {
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.state.warning").getString(),
                        x + CORR_GRID_X - 4, y + 90, 0xFFFFAA00, false);
            } else {
                graphics.m_280056_(this.f_96547_,
                        Component.m_237115_("gui.solrelix.property_corrector.state.stable").getString(),
                        x + CORR_GRID_X - 4, y + 90, 0xFFA0FFA0, false);
            }
        }

    }


    // === Special Properties Autocomplete ===

    private List<String> currentSuggestions = java.util.List.of();

    /**
     * Builds suggestions only for the segment after the last comma, and only while that segment
     * has no '=' yet. Matches are keys that start with the trimmed, lowercased text but are not
     * equal to it, and there are at most five.
     */
    private void updateSuggestions() {
        String val = specialPropertiesInput.m_239249_();
        // With no comma, lastIndexOf gives -1, so the segment is the whole text.
        int segStart = val.lastIndexOf(',') + 1;
        String segment = val.substring(segStart);

        // Once a value is being typed, the list is emptied, which also hides the overlay.
        if (segment.contains("=")) {
            currentSuggestions = java.util.List.of();
            return;
        }

        String search = segment.trim().toLowerCase(java.util.Locale.ROOT);
        if (search.isEmpty()) {
            currentSuggestions = java.util.List.of();
            return;
        }

        // Typing "sp" could give up to five keys starting with "sp"; typing a full key exactly
        // gives nothing for that key.
        currentSuggestions = com.solrelix.special.SpecialPropertyRegistry.KNOWN_KEYS.stream()
                .filter(k -> k.toLowerCase(java.util.Locale.ROOT).startsWith(search) && !k.equalsIgnoreCase(search))
                .limit(5)
                .toList();
    }

    /**
     * Replaces the segment after the last comma with the chosen key followed by '=', so typing
     * continues with the value. For example "glow=true, sp" becomes "glow=true, speed=".
     */
    private void applySuggestion(String key) {
        String val = specialPropertiesInput.m_239249_();
        int segStart = val.lastIndexOf(',') + 1;
        String prefix = val.substring(0, segStart);
        // Puts a space after a comma that has none: "a=1," becomes "a=1, key=". An empty prefix
        // gets no space.
        String space = (!prefix.isEmpty() && !prefix.endsWith(" ")) ? " " : "";
        // Everything after the last comma is dropped and replaced.
        specialPropertiesInput.m_240159_(prefix + space + key + "=");
        currentSuggestions = java.util.List.of();
    }

    /**
     * Draws text as-is when it fits; otherwise clips it to the box and slides it back and forth by
     * the overflow amount.
     */
    private void drawScrollingText(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        int textWidth = this.f_96547_.m_92895_(text);
        if (textWidth <= maxWidth) {
            graphics.m_280056_(this.f_96547_, text, x, y, color, false);
            return;
        }

        // Clip region
        graphics.m_280588_(x, y - 2, x + maxWidth, y + 10);

        long time = System.currentTimeMillis();
        double duration = 3000.0; // 3 seconds full pass
        // A six-second cycle: t runs 0..2 and move goes 0→1→0. At 4500 ms into the cycle t is 1.5
        // and move is 0.5.
        double t = (time % (long)(duration * 2)) / duration;
        double move = (t <= 1.0) ? t : (2.0 - t);

        // With text 160 wide in a 100-wide box, move 0.5 shifts the text left by 30 pixels.
        int scrollOffset = (int) (move * (textWidth - maxWidth));
        graphics.m_280056_(this.f_96547_, text, x - scrollOffset, y, color, false);

        graphics.m_280618_(); // Disable scissor
    }

    /**
     * On the Main tab with a target present, the wheel scrolls the property list and consumes the
     * event; otherwise it falls through to the parent.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.f_97732_.activeTab == TAB_MAIN
                && !this.f_97732_.m_38853_(1).m_7993_().m_41619_()) {
            int totalMatching = countMatchingRows(this.f_97732_.m_38853_(1).m_7993_());
            int maxScroll = Math.max(0, totalMatching - PROP_ROWS_VISIBLE);
            // Moves one row per wheel event whatever the delta size. Wheeling up (positive delta)
            // decreases the offset, clamped to 0..max.
            this.propertyScroll = Math.max(0, Math.min(maxScroll, this.propertyScroll - (int) Math.signum(delta)));
            return true; // Consumed
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Hit tests, in priority order: autocomplete rows, the property scrollbar, Corrections grid
     * cells, the Corrections scrollbar, then the parent's handling.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        // === Autocomplete: a click on a suggestion applies it ===
        if (!currentSuggestions.isEmpty() && specialPropertiesInput.m_93696_()) {
            // Must match the overlay drawn in the full render: rows 12 pixels tall, 150 wide,
            // stacked above the editor. With 3 suggestions and the box at y=200, rows start at
            // 162, 174 and 186.
            int sx = specialPropertiesInput.m_252754_(); // EditBox X
            int rowH = 12;
            int totalH = currentSuggestions.size() * rowH;
            int sy = specialPropertiesInput.m_252907_() - totalH - 2; // Above the EditBox

            for (int i = 0; i < currentSuggestions.size(); i++) {
                int ry = sy + i * rowH;
                // Suggestions are checked before everything else, so a click on the overlay never
                // reaches the widgets under it.
                if (mouseX >= sx && mouseX <= sx + 150 && mouseY >= ry && mouseY <= ry + rowH - 1) {
                    applySuggestion(currentSuggestions.get(i));
                    return true; // Suggestion consumed the click
                }
            }
        }

        // --- Property list scrollbar in Main Tab ---
        if (this.f_97732_.activeTab == TAB_MAIN && button == 0 && !this.f_97732_.m_38853_(1).m_7993_().m_41619_()) {
            // Same geometry as the drawn bar, recomputed from the current slot stack.
            int totalMatching = countMatchingRows(this.f_97732_.m_38853_(1).m_7993_());
            if (totalMatching > PROP_ROWS_VISIBLE) {
                int sbX = x + PROP_OK_X + 32;
                int sbY = y + PROP_VIEWPORT_TOP;
                int sbH = PROP_ROWS_VISIBLE * PROP_ROW_HEIGHT;
                // The hit area is 6 pixels wide, slightly wider than the 4-pixel bar drawn.
                if (mouseX >= sbX && mouseX <= sbX + 6 && mouseY >= sbY && mouseY <= sbY + sbH) {
                    this.draggingPropertyScrollbar = true;
                    int maxScroll = totalMatching - PROP_ROWS_VISIBLE;
                    // Jumps to the clicked spot: a click halfway down the 66-pixel bar with
                    // maxScroll 6 sets the scroll to 3.
                    double ratio = Math.max(0, Math.min(1, (mouseY - sbY) / sbH));
                    this.propertyScroll = (int) Math.round(ratio * maxScroll);
                    return true; // Consumed
                }
            }
        }

        // --- Check for clicks on the Correction Tab grid ---
        if (this.f_97732_.activeTab == TAB_CORRECTIONS && button == 0) {
            // Rebuilt in the same order as the last frame, so index i maps to the same cell that
            // was drawn.
            List<Item> items = collectAllCorrectedTargets();
            int totalColumns = (int) Math.ceil(items.size() / (double) CORR_ROWS);
            for (int i = 0; i < items.size(); i++) {
                int col = i / CORR_ROWS;
                int row = i % CORR_ROWS;
                if (col < scrollColumn || col >= scrollColumn + CORR_COLS) continue;
                int sx = x + CORR_GRID_X + (col - scrollColumn) * CORR_CELL;
                int sy = y + CORR_GRID_Y + row * CORR_CELL;
                if (mouseX >= sx && mouseX <= sx + 16 && mouseY >= sy && mouseY <= sy + 16) {
                    Item clicked = items.get(i);
                    // Clicking the selected entry again deselects it.
                    this.selectedCorrectionItem = (clicked == this.selectedCorrectionItem) ? null : clicked;
                    this.btnRemoveCorrection.f_93624_ = (this.selectedCorrectionItem != null);
                    return true;
                }
            }
            // Scrollbar drag start
            int maxScroll = Math.max(0, totalColumns - CORR_COLS);
            // Scrollbar clicks count only when the bar exists, and match its 120 by 4 pixel area.
            if (totalColumns > CORR_COLS) {
                int sbX = x + CORR_GRID_X;
                int sbY = y + CORR_GRID_Y + CORR_ROWS * CORR_CELL + 6;
                int barW = CORR_COLS * CORR_CELL;
                // Starts a drag and jumps to the clicked spot right away.
                if (mouseX >= sbX && mouseX <= sbX + barW && mouseY >= sbY && mouseY <= sbY + 4) {
                    this.draggingScrollbar = true;
                    updateScrollFromMouse(mouseX, sbX, barW, maxScroll);
                    return true;
                }
            }
        }

        // Anything not handled above goes to the parent, which includes clicks on the registered
        // widgets and slots.
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * While any text field has focus, keys are sent only to the focused field and then consumed,
     * so the parent's key handling never sees them while typing. Escape still closes the screen.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Checks the special editor first, then every property box. The null checks cover calls
        // that arrive before init has built them.
        boolean propBoxFocused = specialPropertiesInput != null && specialPropertiesInput.m_93696_();
        if (!propBoxFocused && propertyBoxes != null) {
            for (EditBox b : propertyBoxes) {
                if (b.m_93696_()) { propBoxFocused = true; break; }
            }
        }
        // The color fields count too, even while hidden on other tabs, if one kept focus.
        EditBox[] colorBoxes = {hologramColor1Input, hologramColor2Input, hologramColorMidInput};
        for (EditBox b : colorBoxes) {
            if (b != null && b.m_93696_()) propBoxFocused = true;
        }
        // Simple general consumption for any text box focus
        if (propBoxFocused) {
            // 256 is GLFW's Escape key code; it closes the screen even while typing.
            if (keyCode == 256) {
                this.m_7379_();
                return true;
            }
            // Passes the key to whichever field has focus; the first one that handles it ends the
            // search.
            if (specialPropertiesInput.m_93696_() && specialPropertiesInput.m_7933_(keyCode, scanCode, modifiers))
                return true;
            if (propertyBoxes != null) {
                for (EditBox b : propertyBoxes) {
                    if (b.m_93696_() && b.m_7933_(keyCode, scanCode, modifiers)) return true;
                }
            }
            for (EditBox b : colorBoxes) {
                if (b.m_93696_() && b.m_7933_(keyCode, scanCode, modifiers)) return true;
            }
            // Returned even if no field used the key, so focused typing never triggers shortcuts
            // elsewhere.
            return true; // Consumed by being focused
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Continues whichever scrollbar drag a click started; the flags are cleared only on release.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Recomputes the row count from the current slot each event; the mouse y maps linearly
        // over the 66-pixel bar to 0..maxScroll.
        if (this.draggingPropertyScrollbar && this.f_97732_.activeTab == TAB_MAIN) {
            int totalMatching = countMatchingRows(this.f_97732_.m_38853_(1).m_7993_());
            int maxScroll = totalMatching - PROP_ROWS_VISIBLE;
            int sbY = this.f_97736_ + PROP_VIEWPORT_TOP;
            int sbH = PROP_ROWS_VISIBLE * PROP_ROW_HEIGHT;
            double ratio = Math.max(0, Math.min(1, (mouseY - sbY) / sbH));
            this.propertyScroll = (int) Math.round(ratio * maxScroll);
            return true;
        }
        // The horizontal drag recomputes the column count from the current maps, so it follows
        // list changes mid-drag.
        if (this.draggingScrollbar && this.f_97732_.activeTab == TAB_CORRECTIONS) {
            List<Item> items = collectAllCorrectedTargets();
            int totalColumns = (int) Math.ceil(items.size() / (double) CORR_ROWS);
            int maxScroll = Math.max(0, totalColumns - CORR_COLS);
            updateScrollFromMouse(mouseX, this.f_97735_ + CORR_GRID_X, CORR_COLS * CORR_CELL, maxScroll);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Any button release ends both drags, even one that started on another tab.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        this.draggingScrollbar = false;
        this.draggingPropertyScrollbar = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    /** Convert mouse x to a column scroll position. The scrollbar covers one grid width. */
    private void updateScrollFromMouse(double mouseX, int sbX, int barW, int maxScroll) {
        // Maps mouse x across the bar to a column offset: with barW 120 and maxScroll 2, a point
        // 90 pixels in gives 0.75 × 2 = 1.5, which rounds to 2.
        double ratio = Math.max(0, Math.min(1, (mouseX - sbX) / barW));
        this.scrollColumn = (int) Math.round(ratio * maxScroll);
    }

    /**
     * All three fields must parse, or nothing is sent: an empty field throws and the exception is
     * swallowed. The packet takes the colors in start, mid, end order.
     */
    private void applyHologramColors() {
        try {
            int c1 = Integer.parseInt(this.hologramColor1Input.m_94155_(), 16);
            int cm = Integer.parseInt(this.hologramColorMidInput.m_94155_(), 16);
            int c2 = Integer.parseInt(this.hologramColor2Input.m_94155_(), 16);
            ModMessages.sendToServer(new SetHologramColorPacket(this.f_97732_.blockEntity.m_58899_(), c1, cm, c2));
        } catch (NumberFormatException ignored) {}
    }

    /**
     * Any text that does not parse, the empty text included, returns the stored fallback, so
     * swatches never fail to draw.
     */
    private int parseHexSafe(String text, int fallback) {
        try { return Integer.parseInt(text, 16); } catch (NumberFormatException e) { return fallback; }
    }

    /**
     * Draws the title at the stored x offset and the stored/capacity energy readout, for example
     * "500 / 1000 FE".
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Title at the x offset set in the constructor, 6 pixels down.
        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, 6, 0xE0E0E0, false);

        // Stored / capacity FE readout in the footer
        graphics.m_280056_(this.f_96547_,
                this.f_97732_.getEnergyStored() + " / " + this.f_97732_.getMaxEnergyStored() + " FE",
                10, 187, 0xA0A0FF, false);
    }

    /**
     * Draw order: background, the parent pass (which includes the background method above and the
     * widgets), the suggestion overlay on top, then hover tooltips.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // === Special Properties Autocomplete Overlay ===
        if (this.f_97732_.activeTab == TAB_MAIN
                && this.specialPropertiesInput != null
                && this.specialPropertiesInput.f_93624_
                && this.specialPropertiesInput.m_93696_()
                && !currentSuggestions.isEmpty()) {

            // Same geometry as the click test, so a highlighted row is exactly the row a click
            // applies.
            int sx = this.specialPropertiesInput.m_252754_(); // Absolute X of EditBox
            int rowH = 12;
            int totalH = currentSuggestions.size() * rowH;
            int sy = this.specialPropertiesInput.m_252907_() - totalH - 2; // Above the EditBox

            // Background & Border
            graphics.m_280168_().m_85836_();
            // Lifting the overlay to depth 500 keeps it above the widgets drawn in the parent
            // pass.
            graphics.m_280168_().m_252880_(0, 0, 500);

            // Dark backdrop with a 2-pixel margin, then a 154-pixel-wide outline around it.
            graphics.m_280509_(sx - 2, sy - 2, sx + 152, sy + totalH, 0xFF101018);
            graphics.m_280637_(sx - 2, sy - 2, 154, totalH + 2, 0xFF40404A);

            for (int i = 0; i < currentSuggestions.size(); i++) {
                int ry = sy + i * rowH;
                // The hover band is 150 by 11 pixels per row, the same bounds the click handler
                // tests.
                boolean isHovered = mouseX >= sx && mouseX <= sx + 150 && mouseY >= ry && mouseY <= ry + rowH - 1;
                if (isHovered) {
                    graphics.m_280509_(sx, ry, sx + 150, ry + rowH - 1, 0xFF2B2B36);
                }
                graphics.m_280056_(this.f_96547_, currentSuggestions.get(i), sx + 2, ry + 1, 0xA0A0FF, false);
            }
            graphics.m_280168_().m_85849_();
        }

        // Tooltips are drawn last so they sit above the overlay and every widget.
        this.m_280072_(graphics, mouseX, mouseY);
    }
}
