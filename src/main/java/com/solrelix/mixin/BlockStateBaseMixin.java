/*
 * Overrides per-state queries for blocks at positions governed by a PropertyCorrectorBlockEntity.
 * Destroy speed uses a head injection. Explosion resistance, flammability, fire spread, friction,
 * light emission and sound type are implemented directly as IForgeBlockState methods on
 * BlockStateBase. Each one looks up the handler with ShapeRegistry.findAt and returns an override
 * from the handler's maps keyed by Block, or from string properties keyed by item. If there is
 * none, it calls the block's own method with m_7160_() as the state. Resistance, flammability and
 * fire spread are overridden only off the client.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;
import com.solrelix.special.SoundTypeRegistry;

import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.extensions.IForgeBlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin implements IForgeBlockState {

    /**
     * These shadows give the owning block and the BlockState passed as the state argument in each
     * fallback call.
     */
    @Shadow public abstract Block m_60734_();
    @Shadow protected abstract BlockState m_7160_();

    @Inject(method = "getDestroySpeed", at = @At("HEAD"), cancellable = true)
    private void solrelix$overrideHardness(BlockGetter level, BlockPos pos, CallbackInfoReturnable<Float> cir) {
        if (!(level instanceof Level l)) return;
        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
        if (handler == null) return;
        // Hardness overrides are keyed by Block, so every state of a block shares one value.
        Float hardness = handler.getHardnessOverrides().get(m_60734_());
        if (hardness != null) {
            cir.setReturnValue(hardness);
        }
    }

    @Override
    public float getExplosionResistance(BlockGetter level, BlockPos pos, Explosion explosion) {
        // On the client the override is skipped and the block's own resistance is always used.
        if (level instanceof Level l && !l.f_46443_) {
            PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
            if (handler != null) {
                Float resistance = handler.getResistanceOverrides().get(m_60734_());
                if (resistance != null) return resistance;
            }
        }
        return m_60734_().getExplosionResistance(m_7160_(), level, pos, explosion);
    }

    @Override
    public int getFlammability(BlockGetter level, BlockPos pos, Direction face) {
        if (level instanceof Level l && !l.f_46443_) {
            PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
            if (handler != null) {
                Integer fire = handler.getFlammabilityOverrides().get(m_60734_());
                if (fire != null) return fire;
            }
        }
        return m_60734_().getFlammability(m_7160_(), level, pos, face);
    }

    @Override
    public int getFireSpreadSpeed(BlockGetter level, BlockPos pos, Direction face) {
        if (level instanceof Level l && !l.f_46443_) {
            PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
            if (handler != null) {
                Integer spread = handler.getFirespeedOverrides().get(m_60734_());
                if (spread != null) return spread;
            }
        }
        return m_60734_().getFireSpreadSpeed(m_7160_(), level, pos, face);
    }

    @Override
    public float getFriction(LevelReader level, BlockPos pos, Entity entity) {
        // Friction has no side check, so client and server both see the override.
        if (level instanceof Level l) {
            PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
            if (handler != null) {
                Float friction = handler.getFrictionOverrides().get(m_60734_());
                if (friction != null) return friction;
            }
        }
        return m_60734_().getFriction(m_7160_(), level, pos, entity);
    }

    @Override
    public int getLightEmission(BlockGetter level, BlockPos pos) {
        if (level instanceof Level l) {
            PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
            if (handler != null) {
                Integer emission = handler.getLightOverrides().get(m_60734_());
                if (emission != null) return emission;

                // This is reached only when there is no Block light override. The fluid value is
                // clamped to 0..15, so "20" gives 15, and text that can't be parsed falls back to
                // the block's own emission.
                FluidState fluid = m_7160_().m_60819_();
                if (!fluid.m_76178_()) {
                    // Luminosité du liquide, cherchée via le seau du fluide
                    String liquidLight = handler.getSpecialProperties(fluid.m_76152_().m_6859_()).get("liquidLuminosity");
                    if (liquidLight != null) {
                        try {
                            return Math.max(0, Math.min(15, Integer.parseInt(liquidLight)));
                        } catch (NumberFormatException ignored) {}
                    }
                }
            }
        }
        return m_60734_().getLightEmission(m_7160_(), level, pos);
    }

    @Override
    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
        if (level instanceof Level l) {
            PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
            if (handler != null) {
                String typeStr = handler.getSpecialProperties(m_60734_().m_5456_()).get("blockSoundType");
                if (typeStr != null) {
                    // A sound type name that byName doesn't recognise, returned as null, falls
                    // back to the block's own sound.
                    SoundType type = SoundTypeRegistry.byName(typeStr);
                    if (type != null) return type;
                }
            }
        }
        return m_60734_().getSoundType(m_7160_(), level, pos, entity);
    }
}
