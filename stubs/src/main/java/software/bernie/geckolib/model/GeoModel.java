// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Names the geometry, texture and animation files of an animatable. */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** A model registered in GeckoLibCache, else {@code assets/<ns>/<path>} from the class path. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        return GeckoLibCache.getOrLoad(location);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** Runs the instance's controllers, then {@link #setCustomAnimations}. */
    public void handleAnimations(T animatable, long instanceId, float partialTick) {
        AnimationState<T> state = new AnimationState<>(animatable, partialTick);
        AnimatableInstanceCache cache = animatable.getAnimatableInstanceCache();
        if (cache != null) {
            AnimatableManager<T> manager = cache.getManagerForId(instanceId);
            for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
                controller.process(state);
            }
        }
        setCustomAnimations(animatable, instanceId, state);
    }

    /** Hook to pose bones by code (e.g. {@code GeoBone.setRotY}) before the model is drawn. */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
