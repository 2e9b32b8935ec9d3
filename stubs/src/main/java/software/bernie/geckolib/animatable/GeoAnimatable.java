// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** Something drawn with a GeckoLib model; it names its animation controllers and keeps their state. */
public interface GeoAnimatable {
    /** Called once per instance id, when its manager is first made. */
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    /** Usually one field set to {@code GeckoLibUtil.createInstanceCache(this)}. */
    AnimatableInstanceCache getAnimatableInstanceCache();
}
