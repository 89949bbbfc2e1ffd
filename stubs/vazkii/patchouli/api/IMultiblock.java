// Stand-in for Patchouli (vazkii.patchouli.api, 1.20.1): plain replacement, only the members SolreLix calls.
// A multiblock keeps its pattern (layers top to bottom, rows, columns) and the matcher for each character.
package vazkii.patchouli.api;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public interface IMultiblock {
    IMultiblock setId(ResourceLocation id);

    String[][] getPattern();

    Map<Character, IStateMatcher> getTargets();
}
