// Stand-in for GeckoLib, written from how vsie calls it; not the real code.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.Property;
import org.joml.Quaternionf;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * Block-entity renderer for a GeckoLib model: origin at the bottom centre of the block, turned by
 * the block's {@code facing}, bones and cubes into the model's render type, then the layers.
 */
public class GeoBlockRenderer<T extends BlockEntity & GeoAnimatable> implements GeoRenderer<T>, BlockEntityRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;

    public GeoBlockRenderer(GeoModel<T> model) {
        this.model = model;
        fireCompileRenderLayersEvent();
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return Collections.unmodifiableList(renderLayers);
    }

    /** Layers run in the order they were added. */
    public GeoBlockRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    public ResourceLocation getTextureLocation(T animatable) {
        return model.getTextureResource(animatable);
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return model.getRenderType(animatable, texture);
    }

    @Override
    public void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
                       int packedLight, int packedOverlay) {
        this.animatable = blockEntity;
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(blockEntity));
        model.handleAnimations(blockEntity, blockEntity.getBlockPos().asLong(), partialTick);
        updateAnimatedTextureFrame(blockEntity);
        RenderType renderType = getRenderType(blockEntity, getTextureLocation(blockEntity), bufferSource, partialTick);
        VertexConsumer buffer = bufferSource.getBuffer(renderType);
        poseStack.pushPose();
        poseStack.translate(0.5, 0, 0.5);
        Direction facing = getFacing(blockEntity);
        if (facing != null) rotateBlock(facing, poseStack);
        if (firePreRenderEvent(poseStack, bakedModel, bufferSource, partialTick, packedLight)) {
            for (GeoBone bone : bakedModel.topLevelBones()) {
                renderRecursively(poseStack, blockEntity, bone, renderType, bufferSource, buffer, partialTick,
                        packedLight, packedOverlay, 0xFFFFFFFF);
            }
            for (GeoRenderLayer<T> layer : renderLayers) {
                layer.render(poseStack, blockEntity, bakedModel, renderType, bufferSource, buffer, partialTick,
                        packedLight, packedOverlay);
            }
            firePostRenderEvent(poseStack, bakedModel, bufferSource, partialTick, packedLight);
        }
        poseStack.popPose();
    }

    /** The value of the state's {@code facing} property, or null when it has none. */
    protected Direction getFacing(T blockEntity) {
        for (Map.Entry<Property<?>, Comparable<?>> entry : blockEntity.getBlockState().getValues().entrySet()) {
            if (entry.getValue() instanceof Direction direction && entry.getKey().getName().equals("facing")) {
                return direction;
            }
        }
        return null;
    }

    /** Models are authored facing north; turns them to the given facing about the block's bottom centre. */
    protected void rotateBlock(Direction facing, PoseStack poseStack) {
        switch (facing) {
            case SOUTH -> poseStack.mulPose(new Quaternionf().rotationY((float) Math.PI));
            case WEST -> poseStack.mulPose(new Quaternionf().rotationY((float) Math.PI / 2));
            case EAST -> poseStack.mulPose(new Quaternionf().rotationY((float) -Math.PI / 2));
            case UP -> poseStack.mulPose(new Quaternionf().rotationX((float) Math.PI / 2));
            case DOWN -> poseStack.mulPose(new Quaternionf().rotationX((float) -Math.PI / 2));
            default -> {
            }
        }
    }

    /**
     * This is empty here. GeckoLib posts its compile-render-layers event at this point so that
     * others can add layers to the renderer.
     */
    @Override
    public void fireCompileRenderLayersEvent() {
    }

    /**
     * This does nothing here. GeckoLib advances the frame of an animated texture for this block
     * entity.
     */
    @Override
    public void updateAnimatedTextureFrame(T animatable) {
    }

    /**
     * This always returns true here. GeckoLib posts a cancellable pre-render event and skips
     * drawing when the event is cancelled.
     */
    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                      float partialTick, int packedLight) {
        return true;
    }

    /**
     * This is empty here, while GeckoLib posts a post-render event.
     */
    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                    float partialTick, int packedLight) {
    }
}
