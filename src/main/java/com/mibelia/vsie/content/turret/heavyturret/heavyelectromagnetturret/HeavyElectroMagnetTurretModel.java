/*
 * Gives GeckoLib the fixed geometry, texture and animation paths in the vsie namespace for every
 * heavy electromagnet turret.
 */
package com.mibelia.vsie.content.turret.heavyturret.heavyelectromagnetturret;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Geometry, texture and animation files of the heavy electromagnet turret. */
public class HeavyElectroMagnetTurretModel extends GeoModel<HeavyElectroMagnetTurretBlockEntity> {
    @Override
    public ResourceLocation getModelResource(HeavyElectroMagnetTurretBlockEntity animatable) {
        // Every instance gets the same paths; the animatable argument is not consulted.
        return ResourceLocation.fromNamespaceAndPath("vsie", "geo/heavy_electromagnet_turret.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(HeavyElectroMagnetTurretBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "textures/block/heavy_electromagnet_turret.png");
    }

    @Override
    public ResourceLocation getAnimationResource(HeavyElectroMagnetTurretBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "animations/heavy_electromagnet_turret.animation.json");
    }
}
