// Stand-in for GeckoLib 4 (software.bernie.geckolib): plain replacement, only the members SolreLix calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }
}
