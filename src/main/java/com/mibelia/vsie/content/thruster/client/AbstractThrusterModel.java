/*
 * Gives GeckoLib the three resource paths for a thruster, built from the entity's getthrustertype,
 * so one model class serves every size. All paths sit in the vsie namespace with the same prefix;
 * type large, for example, gives geo/large_thruster.geo.json, textures/block/large_thruster.png
 * and animations/large_thruster.animation.json.
 */
package com.mibelia.vsie.content.thruster.client;

import com.mibelia.vsie.content.thruster.AbstractThrusterBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Geometry, texture and animation files of a thruster, named by its type ("basic", "large"). */
public class AbstractThrusterModel extends GeoModel<AbstractThrusterBlockEntity> {
    @Override
    public ResourceLocation getModelResource(AbstractThrusterBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "geo/" + animatable.getthrustertype() + "_thruster.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AbstractThrusterBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "textures/block/" + animatable.getthrustertype() + "_thruster.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AbstractThrusterBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("vsie", "animations/" + animatable.getthrustertype() + "_thruster.animation.json");
    }
}
