// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandlerItem;
import net.minecraftforge.registries.ForgeRegistries;

/** An item, a count and an optional tag. */
public final class ItemStack implements ICapabilityProvider {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;
    private ICapabilityProvider capabilities;
    private boolean capabilitiesMade;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public static ItemStack m_41712_(CompoundTag saved) {
        // Unlike the game, which catches a failing load and returns the empty stack, any exception
        // here reaches the caller; Forge's "ForgeCaps" data is not read.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(saved.m_128461_("id")));
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128441_("tag")) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack split = m_41777_();
        split.m_41764_(taken);
        m_41774_(taken);
        return split;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    /**
     * The game also refuses damaged damageable items; this stub looks only at the max stack size.
     */
    public boolean m_41753_() {
        return m_41741_() > 1;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** Same item (tags and counts aside). */
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_());
    }

    /** Same item and same tag. */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        // Forge also requires the two stacks' capabilities to be compatible; this stub compares
        // only item and tag.
        return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    /** Same item, count and tag. */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) return true;
        return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
    }

    public Component m_41786_() {
        // A custom name in the tag's display section is ignored here, unlike the game, which shows
        // it.
        return m_41720_().m_7626_(this);
    }

    public List<Component> m_41651_(Player player, TooltipFlag flag) {
        // The game's tooltip also lists enchantments, attributes and more and fires Forge's
        // tooltip event; here only the name and the item's own lines appear.
        List<Component> lines = new ArrayList<>();
        lines.add(m_41786_());
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        return lines;
    }

    public float m_41691_(BlockState state) {
        return m_41720_().m_8102_(this, state);
    }

    public void m_41686_(Level level, BlockState state, BlockPos pos, Player player) {
        m_41720_().m_6813_(this, level, state, pos, player);
    }

    /** The attribute modifiers the stack gives in the slot, by attribute (none for the stand-in's items). */
    public Map<Attribute, Collection<AttributeModifier>> m_41638_(EquipmentSlot slot) {
        // The game takes the modifiers from the item and any "AttributeModifiers" tag list and
        // returns a multimap; here the map is always empty.
        return new HashMap<>() {
            @Override
            public Collection<AttributeModifier> get(Object key) {
                return getOrDefault(key, List.of());
            }
        };
    }

    public InteractionResult m_41661_(UseOnContext context) {
        return m_41720_().m_6225_(context);
    }

    public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
        return m_41720_().m_7203_(level, player, hand);
    }

    public ItemStack m_41671_(Level level, LivingEntity entity) {
        return m_41720_().m_5922_(this, level, entity);
    }

    public int m_41779_() {
        return m_41720_().m_8105_(this);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Capabilities are made on the first query and then kept, with no attach event; Forge
        // makes them when the stack is built.
        if (!capabilitiesMade) {
            capabilitiesMade = true;
            if (!m_41619_()) capabilities = item.initCapabilities(this, null);
            if (capabilities == null) capabilities = bucketFluid();
        }
        return capabilities == null ? LazyOptional.empty() : capabilities.getCapability(cap, side);
    }

    // Forge's BucketItem gives a filled bucket a fluid handler holding one bucket (1000 mB) of its fluid.
    private ICapabilityProvider bucketFluid() {
        // An empty bucket gets no fluid handler here, while Forge gives it one that holds no
        // fluid.
        Fluid fluid = item == Items.f_42447_ ? Fluids.f_76193_ : item == Items.f_42448_ ? Fluids.f_76195_ : null;
        if (fluid == null) return null;
        IFluidHandlerItem handler = new IFluidHandlerItem() {
            @Override
            public FluidStack getFluidInTank(int tank) {
                return new FluidStack(fluid, 1000);
            }

            @Override
            public ItemStack getContainer() {
                return ItemStack.this;
            }
        };
        LazyOptional<IFluidHandlerItem> present = LazyOptional.of(() -> handler);
        return new ICapabilityProvider() {
            @Override
            public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
                return cap == ForgeCapabilities.FLUID_HANDLER_ITEM ? present.cast() : LazyOptional.empty();
            }
        };
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
