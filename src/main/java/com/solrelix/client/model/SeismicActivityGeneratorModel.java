/*
 * Maps any seismic activity generator animatable to its GeckoLib geometry, texture and animation
 * files in the solrelix namespace. Each method ignores its argument, so the same paths come back
 * for every instance.
 */
package com.solrelix.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

public class SeismicActivityGeneratorModel<T extends GeoAnimatable> extends GeoModel<T> {
    @Override public ResourceLocation getModelResource(T animatable) { 
        return new ResourceLocation("solrelix", "geo/seismic_activity_generator.geo.json"); 
    }
    @Override public ResourceLocation getTextureResource(T animatable) { 
        return new ResourceLocation("solrelix", "textures/block/seismic_activity_generator.png"); 
    }
    @Override public ResourceLocation getAnimationResource(T animatable) { 
        // Unlike the recombinator model, this one names its own animation file instead of the
        // shared empty animation.
        return new ResourceLocation("solrelix", "animations/seismic_animation.json"); 
    }
}
