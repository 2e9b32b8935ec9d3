/*
 * A GeckoLib render layer for the heavy laser turret that adds no rendering of its own.
 */
package com.mibelia.vsie.content.turret.heavyturret.heavylaserturret;

import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** The fire points of the heavy laser turret; draws nothing. */
public class HeavyLaserTurretFirePointLayer extends GeoRenderLayer<HeavyLaserTurretBlockEntity> {
    public HeavyLaserTurretFirePointLayer(GeoRenderer<HeavyLaserTurretBlockEntity> renderer) {
        super(renderer);
    }
}
