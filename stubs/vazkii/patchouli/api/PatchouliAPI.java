// Stand-in for Patchouli (vazkii.patchouli.api, 1.20.1): plain replacement, only the members SolreLix calls.
// The API keeps the registered multiblocks by name; the book stack is a plain book carrying its book id.
package vazkii.patchouli.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PatchouliAPI {
    private static final IPatchouliAPI INSTANCE = new Api();

    private PatchouliAPI() {}

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    public interface IPatchouliAPI {
        IStateMatcher predicateMatcher(BlockState display, Predicate<BlockState> predicate);

        IStateMatcher anyMatcher();

        IMultiblock makeMultiblock(String[][] pattern, Object... targets);

        IMultiblock registerMultiblock(ResourceLocation id, IMultiblock multiblock);

        IMultiblock getMultiblock(ResourceLocation id);

        Map<ResourceLocation, IMultiblock> getMultiblocks();

        ItemStack getBookStack(ResourceLocation book);
    }

    private static final class Api implements IPatchouliAPI {
        private final Map<ResourceLocation, IMultiblock> multiblocks = new LinkedHashMap<>();

        @Override
        public IStateMatcher predicateMatcher(BlockState display, Predicate<BlockState> predicate) {
            // The predicate is dropped, and the matcher only reports the display state.
            // Patchouli's matcher also tests placed blocks with the predicate when a multiblock is
            // validated.
            return new IStateMatcher() {
                @Override
                public BlockState getDisplayedState(long ticks) {
                    return display;
                }
            };
        }

        @Override
        public IStateMatcher anyMatcher() {
            return predicateMatcher(Blocks.f_50016_.m_49966_(), state -> true);
        }

        @Override
        public IMultiblock makeMultiblock(String[][] pattern, Object... targets) {
            if (targets.length % 2 != 0) {
                throw new IllegalArgumentException("Targets must come in character/matcher pairs");
            }
            Map<Character, IStateMatcher> matchers = new HashMap<>();
            for (int i = 0; i < targets.length; i += 2) {
                // Every second target must already be an IStateMatcher, or the cast throws.
                // Patchouli also accepts blocks, block states and tag strings here and turns them
                // into matchers.
                matchers.put((Character) targets[i], (IStateMatcher) targets[i + 1]);
            }
            return new Multiblock(pattern, matchers);
        }

        @Override
        public IMultiblock registerMultiblock(ResourceLocation id, IMultiblock multiblock) {
            if (multiblocks.containsKey(id)) {
                throw new IllegalArgumentException("Multiblock " + id + " is already registered");
            }
            multiblocks.put(id, multiblock.setId(id));
            return multiblock;
        }

        @Override
        public IMultiblock getMultiblock(ResourceLocation id) {
            return multiblocks.get(id);
        }

        @Override
        public Map<ResourceLocation, IMultiblock> getMultiblocks() {
            return Collections.unmodifiableMap(multiblocks);
        }

        @Override
        public ItemStack getBookStack(ResourceLocation book) {
            // Patchouli returns its own guide book item with this tag. Here a vanilla item carries
            // the tag instead.
            ItemStack stack = new ItemStack(Items.f_42517_);
            stack.m_41784_().m_128359_("patchouli:book", book.toString());
            return stack;
        }
    }

    private static final class Multiblock implements IMultiblock {
        private final String[][] pattern;
        private final Map<Character, IStateMatcher> targets;
        private ResourceLocation id;

        Multiblock(String[][] pattern, Map<Character, IStateMatcher> targets) {
            this.pattern = pattern;
            this.targets = targets;
        }

        @Override
        public IMultiblock setId(ResourceLocation id) {
            this.id = id;
            return this;
        }

        @Override
        public String[][] getPattern() {
            return pattern;
        }

        @Override
        public Map<Character, IStateMatcher> getTargets() {
            return targets;
        }
    }
}
