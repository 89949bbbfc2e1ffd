// Stand-in for Patchouli (vazkii.patchouli.api, 1.20.1): plain replacement, only the members SolreLix calls.
package vazkii.patchouli.api;

import net.minecraft.world.level.block.state.BlockState;

public interface IStateMatcher {
    BlockState getDisplayedState(long ticks);
}
