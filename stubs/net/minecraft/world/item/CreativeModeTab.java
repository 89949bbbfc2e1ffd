// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative tab: its title, icon and the items its generator lists (built by buildContents). */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator generator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = generator;
    }

    /** Forge's builder (top row). */
    public static Builder builder() {
        return new Builder();
    }

    public Component m_40786_() {
        return displayName;
    }

    public ItemStack m_40787_() {
        // Calls the supplier on each call, where Minecraft builds the icon once and caches it.
        return iconGenerator.get();
    }

    public void m_269498_(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Every stack is kept whatever its visibility, so search-only stacks appear in the tab,
        // and Minecraft's checks that throw on duplicate stacks or counts other than one are
        // skipped.
        displayItemsGenerator.m_257865_(parameters, (stack, visibility) -> items.add(stack));
        displayItems = items;
    }

    public Collection<ItemStack> m_261235_() {
        return displayItems;
    }

    public static class Builder {
        private Component displayName = Component.m_237113_("");
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;
        private DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        public Builder m_257941_(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(displayName, iconGenerator, displayItemsGenerator);
        }
    }

    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    public interface Output {
        void m_246267_(ItemStack stack, TabVisibility visibility);

        default void m_246342_(ItemStack stack) {
            m_246267_(stack, TabVisibility.PARENT_AND_SEARCH_TABS);
        }

        default void m_246326_(ItemLike item) {
            m_246342_(new ItemStack(item));
        }
    }

    /** What the tab contents are built for (the stand-in has no feature flags or permissions to pass). */
    public static class ItemDisplayParameters {
    }

    public enum TabVisibility {
        PARENT_AND_SEARCH_TABS,
        PARENT_TAB_ONLY,
        SEARCH_TAB_ONLY
    }
}
