// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Names the geometry, texture and animation files of an animatable. */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** A model registered in GeckoLibCache, else {@code assets/<ns>/<path>} from the class path. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // GeckoLib only looks the location up in its reloaded cache and fails when it is absent;
        // this one falls back to the class path.
        return GeckoLibCache.getOrLoad(location);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    /** Makes the instance's animation manager on first use; no keyframes are played. */
    public void handleAnimations(T animatable, long instanceId, float partialTick) {
        AnimatableInstanceCache cache = animatable.getAnimatableInstanceCache();
        if (cache != null) cache.getManagerForId(instanceId);
    }
}
