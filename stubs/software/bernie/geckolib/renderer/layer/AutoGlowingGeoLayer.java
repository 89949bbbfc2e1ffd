// Stand-in for GeckoLib 4 (software.bernie.geckolib): plain replacement, only the members SolreLix calls.
// Drawing does nothing: the glow layer only belongs to its renderer.
package software.bernie.geckolib.renderer.layer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }
}
