package com.solrelix.client.model;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * The animatable argument is never read, so every instance of this block gets the same model,
 * texture and animation.
 */
public class EntropyCorrectorModel<T extends GeoAnimatable> extends GeoModel<T> {
    @Override
    public ResourceLocation getModelResource(T animatable) {
        // This points to the .geo.json file you put in the 'geo' folder
        return new ResourceLocation("solrelix", "geo/entropy_corrector.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        // This points to your texture file
        return new ResourceLocation("solrelix", "textures/block/entropy_corrector.png");
    }


    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        // This empty animation file is shared with MatrixRecombinatorModel, so editing it changes
        // both blocks.
        return new ResourceLocation("solrelix", "animations/empty_animation.json");
    }
}
