/*
 * A GeckoLib render layer for laser turrets that adds no rendering of its own.
 */
package com.mibelia.vsie.content.turret.client;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** The laser beam of a firing laser turret; draws nothing. */
public class TurretLaserLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {
    public TurretLaserLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }
}
