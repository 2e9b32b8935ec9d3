/*
 * A GeckoLib block renderer whose culling checks both return true, so the model is drawn wherever
 * the block entity is loaded.
 */
package com.mibelia.vsie.foundation;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoBlockRenderer;

/**
 * A GeckoLib block renderer that is never skipped for distance or for lying off screen, for block
 * entities whose model or effects reach far beyond their own block.
 */
public class AlwaysRenderGeoBlockRenderer<T extends BlockEntity & GeoAnimatable> extends GeoBlockRenderer<T> {
    public AlwaysRenderGeoBlockRenderer(GeoModel<T> model) {
        super(model);
    }

    @Override
    public boolean shouldRenderOffScreen(T blockEntity) {
        // Returns true for every block entity, so one lying outside the camera's view is still
        // drawn.
        return true;
    }

    @Override
    public boolean shouldRender(T blockEntity, Vec3 cameraPos) {
        // Ignores the camera position, so there is no distance cutoff.
        return true;
    }
}
