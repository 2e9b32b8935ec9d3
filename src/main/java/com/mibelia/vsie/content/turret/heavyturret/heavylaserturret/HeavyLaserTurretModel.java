/*
 * Gives GeckoLib the fixed geometry, texture and animation paths in the vsie namespace for every
 * heavy laser turret.
 */
package com.mibelia.vsie.content.turret.heavyturret.heavylaserturret;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Geometry, texture and animation files of the heavy laser turret. */
public class HeavyLaserTurretModel extends GeoModel<HeavyLaserTurretBlockEntity> {
    @Override
    public ResourceLocation getModelResource(HeavyLaserTurretBlockEntity animatable) {
        // The same paths serve every instance; the animatable argument is ignored.
        return ResourceLocation.fromNamespaceAndPath("vsie", "geo/heavy_laser_turret.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HeavyLaserTurretBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "textures/block/heavy_laser_turret.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HeavyLaserTurretBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "animations/heavy_laser_turret.animation.json");
    }
}
