// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/** Draws baked GeckoLib models into vertex consumers. */
public interface GeoRenderer<T extends GeoAnimatable> {
    GeoModel<T> getGeoModel();

    /** The animatable being drawn right now. */
    T getAnimatable();

    void fireCompileRenderLayersEvent();

    void updateAnimatedTextureFrame(T animatable);

    /** False cancels the render. */
    boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                               float partialTick, int packedLight);

    void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                             float partialTick, int packedLight);

    default List<GeoRenderLayer<T>> getRenderLayers() {
        return List.of();
    }

    /**
     * Calls the layers' per-bone hook, then draws the bone's cubes and its children under the
     * bone's transform.
     */
    default void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                   MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick,
                                   int packedLight, int packedOverlay, int colour) {
        // Layers run here, before the bone's own transform and before its cubes; GeckoLib runs
        // them after the cubes, inside the bone's transform, and skips them on a re-render.
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay);
        }
        poseStack.pushPose();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        // Every cube and child bone is drawn in this stub; GeckoLib skips the cubes of a hidden
        // bone and the children of a bone that hides them.
        for (GeoCube cube : bone.getCubes()) {
            poseStack.pushPose();
            renderCube(poseStack, cube, buffer, packedLight, packedOverlay, colour);
            poseStack.popPose();
        }
        for (GeoBone child : bone.getChildBones()) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, partialTick,
                    packedLight, packedOverlay, colour);
        }
        poseStack.popPose();
    }

    /**
     * Turns the pose about the cube's pivot, then emits each face as four vertices (position,
     * colour, uv, overlay, light, normal). Leaves the pose turned; callers push around it.
     */
    default void renderCube(PoseStack poseStack, GeoCube cube, VertexConsumer buffer, int packedLight,
                            int packedOverlay, int colour) {
        RenderUtil.translateToPivotPoint(poseStack, cube);
        RenderUtil.rotateMatrixAroundCube(poseStack, cube);
        RenderUtil.translateAwayFromPivotPoint(poseStack, cube);
        PoseStack.Pose pose = poseStack.last();
        Matrix4f matrix = pose.pose();
        for (GeoQuad quad : cube.quads()) {
            Vector3f normal = pose.normal().transform(new Vector3f(quad.normal()));
            for (GeoVertex vertex : quad.vertices()) {
                Vector3f position = matrix.transformPosition(vertex.position(), new Vector3f());
                buffer.addVertex(position.x(), position.y(), position.z())
                        .setColor(colour)
                        .setUv(vertex.texU(), vertex.texV())
                        .setOverlay(packedOverlay)
                        .setLight(packedLight)
                        .setNormal(normal.x(), normal.y(), normal.z());
            }
        }
    }
}
