// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Extra drawing added to a renderer: once per bone while the model is walked, and once after it. */
public abstract class GeoRenderLayer<T extends GeoAnimatable> {
    /**
     * The renderer is dropped here; GeckoLib's layer keeps it and hands it back from getRenderer.
     */
    public GeoRenderLayer(GeoRenderer<T> renderer) {
    }

    /** After the whole model, in the model's pose (block rotation applied). */
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, RenderType renderType,
                       MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                       int packedLight, int packedOverlay) {
    }

    /** Before the bone is drawn, with the pose of its parent (the bone's own transform not yet applied). */
    public void renderForBone(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                              MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                              int packedLight, int packedOverlay) {
    }
}
