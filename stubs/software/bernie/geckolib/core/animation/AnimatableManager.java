// Stand-in for GeckoLib 4 (software.bernie.geckolib): plain replacement, only the members SolreLix calls.
// Holds the controllers an animatable registers, by name.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        for (AnimationController<? extends GeoAnimatable> controller : registrar.controllers()) {
            controllers.put(controller.getName(), (AnimationController<T>) controller);
        }
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<T> controller : controllers.values()) {
            if ((controllerName == null || controller.getName().equals(controllerName))
                    && controller.tryTriggerAnimation(animName)) {
                return;
            }
        }
    }

    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<? extends GeoAnimatable> controller) {
            controllers.add(controller);
            return this;
        }
    }
}
