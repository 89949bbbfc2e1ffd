/*
 * Adds entity effects to every Block from the per-position properties of a
 * PropertyCorrectorBlockEntity: knockback, damage, healing and a potion effect when stepped on, a
 * bounce multiplier on landing, and falling once placed. Damage, heal and effect run only on the
 * server. Knockback is split so the client pushes its own LocalPlayer and the server pushes
 * entities that are not players. The onPlace override runs the inherited behaviour first and then
 * applies the same falling checks as BlockBehaviourMixin's neighbour handler.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.MobEffectApplier;
import com.solrelix.util.ShapeRegistry;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Block.class)
public abstract class BlockSpecialPropertiesMixin extends BlockBehaviour {

    protected BlockSpecialPropertiesMixin(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Inject(method = "stepOn(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"))
    private void solrelix$onStepKnockback(Level level, BlockPos pos, BlockState state,
                                                Entity entity, CallbackInfo ci) {
        // Knockback runs before damage, heal and effect, and each of them looks up the handler on
        // its own.
        applyKnockback(level, pos, entity, "blockOnStepKnockback");
        applyStepDamageHealEffect(level, pos, entity);
    }

    private void applyStepDamageHealEffect(Level level, BlockPos pos, Entity entity) {
        if (level.f_46443_) return;
        if (!(entity instanceof LivingEntity living)) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(level, pos);
        if (handler == null) return;

        Block thisBlock = (Block) (Object) this;

        // Each property is read independently, so one step can damage, heal and apply an effect. A
        // number that can't be parsed skips only that property.
        String damage = handler.getSpecialProperties(thisBlock.m_5456_()).get("blockDamage");
        if (damage != null) {
            try {
                float value = Float.parseFloat(damage);
                living.m_6469_(level.m_269111_().m_269264_(), value);
            } catch (NumberFormatException ignored) {}
        }

        String heal = handler.getSpecialProperties(thisBlock.m_5456_()).get("blockHeal");
        if (heal != null) {
            try {
                float value = Float.parseFloat(heal);
                living.m_5634_(value);
            } catch (NumberFormatException ignored) {}
        }

        String effect = handler.getSpecialProperties(thisBlock.m_5456_()).get("blockPotionEffect");
        if (effect != null) {
            // Duration and amplifier go to MobEffectApplier as raw strings and are null when
            // unset.
            String duration = handler.getSpecialProperties(thisBlock.m_5456_()).get("blockPotionEffectDuration");
            String amplifier = handler.getSpecialProperties(thisBlock.m_5456_()).get("blockPotionEffectAmplifier");
            MobEffectApplier.applyEffect(living, effect, duration, amplifier);
        }
    }

    @Inject(method = "updateEntityAfterFallOn", at = @At("HEAD"), cancellable = true)
    private void solrelix$bounciness(BlockGetter level, Entity entity, CallbackInfo ci) {
        if (!(level instanceof Level l)) return;
        if (l.f_46443_) return;

        // The method gets no block position, so the handler is looked up at the entity's
        // m_20097_() position.
        BlockPos pos = entity.m_20097_();
        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(l, pos);
        if (handler == null) return;

        String bounciness = handler.getSpecialProperties(((Block) (Object) this).m_5456_()).get("blockBounciness");
        if (bounciness == null) return;

        try {
            double multiplier = Double.parseDouble(bounciness);
            Vec3 motion = entity.m_20184_();
            // Only downward motion is reflected: a vertical speed of -0.8 with blockBounciness 0.5
            // becomes +0.4.
            if (motion.f_82480_ < 0.0) {
                entity.m_20334_(motion.f_82479_, -motion.f_82480_ * multiplier, motion.f_82481_);
                entity.f_19864_ = true;
            }
            // Once the value parses, m_183634_() is called and vanilla landing is cancelled, even
            // if the entity was not moving down. A value that can't be parsed leaves vanilla in
            // charge.
            entity.m_183634_();
            ci.cancel();
        } catch (NumberFormatException ignored) {}
    }

    // Block inherits onPlace from BlockBehaviour without declaring it, so no injection finds it there:
    // the mixin declares it on Block, running the inherited one first.
    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos,
                                                BlockState oldState, boolean isMoving) {
        super.m_6807_(state, level, pos, oldState, isMoving);
        solrelix$tryFall(state, level, pos);
    }

    private static void solrelix$tryFall(BlockState state, Level level, BlockPos pos) {
        if (level.f_46443_) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(level, pos);
        if (handler == null) return;

        Block block = state.m_60734_();
        String falling = handler.getSpecialProperties(block.m_5456_()).get("blockFalling");
        if (falling == null || !Boolean.parseBoolean(falling)) return;

        BlockState below = level.m_8055_(pos.m_7495_());
        if (!below.m_60795_() && !below.m_247087_()) return;
        if (pos.m_123342_() < level.m_141937_()) return;
        BlockState currentState = level.m_8055_(pos);
        // Unlike the neighbour path, this compares only the Block, so a different state of the
        // same block still falls.
        if (currentState.m_60734_() != state.m_60734_()) return;
        FallingBlockEntity.m_201971_(level, pos, state);
    }

    private void applyKnockback(Level level, BlockPos pos, Entity entity, String property) {
        // Players are pushed only by their own client and all other entities only by the server,
        // so no entity is pushed on both sides.
        if (level.f_46443_ && !(entity instanceof LocalPlayer)) return;
        if (!level.f_46443_ && entity instanceof Player) return;

        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(level, pos);
        if (handler == null) return;

        String kb = handler.getSpecialProperties(((Block) (Object) this).m_5456_()).get(property);
        if (kb == null) return;

        try {
            double strength = Double.parseDouble(kb);
            // Zero does nothing. A negative strength pulls toward the block centre but still adds
            // upward lift.
            if (strength == 0.0) return;

            Vec3 direction = entity.m_20182_().m_82546_(Vec3.m_82512_(pos));
            // An entity at the block centre has no direction from it, so it is pushed straight up.
            if (direction.m_82556_() < 1e-4) {
                direction = new Vec3(0.0, 1.0, 0.0);
            } else {
                direction = direction.m_82541_();
            }

            Vec3 velocity = entity.m_20184_();
            // Only the horizontal parts of the direction are scaled, and lift is always 0.3 of the
            // absolute strength. For example, strength 2 due east adds +2 on X and +0.6 on Y.
            entity.m_20256_(velocity.m_82520_(direction.f_82479_ * strength,
                    Math.abs(strength) * 0.3,
                    direction.f_82481_ * strength));
            entity.f_19864_ = true;
        } catch (NumberFormatException ignored) {
        }
    }
}
