// Stand-in for GeckoLib 4 (software.bernie.geckolib): plain replacement, only the members SolreLix calls.
// Client and server share one world here, so a trigger goes straight to the block entity's controllers.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public interface GeoBlockEntity extends GeoAnimatable {
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(0).tryTriggerAnimation(controllerName, animName);
    }
}
