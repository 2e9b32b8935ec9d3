// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** The animation state of one animatable instance: it asks the animatable for its controllers once. */
public class AnimatableManager<T extends GeoAnimatable> {
    public AnimatableManager(GeoAnimatable animatable) {
        // This registrar stores nothing, while GeckoLib's collects the controllers that the
        // manager runs.
        animatable.registerControllers(new ControllerRegistrar());
    }

    /** Takes the controllers an animatable registers; vsie's animatables register none. */
    public static final class ControllerRegistrar {
    }
}
