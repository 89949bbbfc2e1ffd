/*
 * Returns constant GeckoLib resource paths for the space metric invertor's geometry, texture and
 * animation, with the animatable argument unused. The texture and animation file names differ from
 * the model's, so assets renamed on disk must be renamed here too.
 */
package com.solrelix.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class SpaceMetricInvertorModel<T extends GeoAnimatable> extends GeoModel<T> {
    @Override public ResourceLocation getModelResource(T animatable) { 
        return new ResourceLocation("solrelix", "geo/space_metric_invertor.geo.json"); 
    }
    @Override public ResourceLocation getTextureResource(T animatable) { 
        return new ResourceLocation("solrelix", "textures/block/invertor_body.png"); 
    }
    @Override public ResourceLocation getAnimationResource(T animatable) { 
        return new ResourceLocation("solrelix", "animations/space_metric_invertor_ring_model.animation.json"); 
    }
}
