/*
 * Lets a PropertyCorrectorBlockEntity found by ShapeRegistry at the player's position change how
 * any Item behaves when used. Per-item string properties from getSpecialProperties choose what
 * happens: firing an entity projectile, throwing a splash or lingering potion with a configured
 * effect, eating, drinking, or refusing use. The use hook starts the action, and the
 * finishUsingItem hook completes eating or drinking by restoring food and applying the effect. The
 * animation, duration and glint hooks ask ShapeRegistry by item alone, with no position. Numeric
 * properties that fail to parse fall back to fixed defaults.
 */
package com.solrelix.mixin;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.MobEffectApplier;
import com.solrelix.util.ShapeRegistry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ItemFoodMixin {
    /**
     * The order of the checks sets precedence: a projectile property beats an effect mode, and an
     * effect mode beats eating and drinking. Items with none of these properties fall through to
     * the normal use.
     */
    @Inject(method = "use", at = @At("HEAD"), cancellable = true)
    private void solrelix$startUse(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {
        // Runs only when f_46443_ is false, so the holders built below with level.f_46443_ always
        // receive false.
        if (level.f_46443_) {
            return;
        }

        ItemStack stack = player.m_21120_(hand);
        PropertyCorrectorBlockEntity shape = ShapeRegistry.findAt(level, player.m_20183_());
        if (shape == null) {
            return;
        }

        // Intercept projectile throws
        String projectileType = shape.getSpecialProperties(stack.m_41720_()).get("itemProjectile");
        if (projectileType != null) {
            shootProjectile(level, player, stack, shape, projectileType);
            cir.setReturnValue(InteractionResultHolder.m_19092_(stack, level.f_46443_));
            cir.cancel();
            return;
        }

        // The mode is compared ignoring case, so SPLASH or Lingering also throw. Any mode other
        // than these and drink goes on to the eating checks.
        String effectMode = shape.getSpecialProperties(stack.m_41720_()).get("itemEffectMode");
        boolean throwEffect = "splash".equalsIgnoreCase(effectMode) || "lingering".equalsIgnoreCase(effectMode);
        if (throwEffect) {
            throwEffectItem(level, player, stack, shape, "lingering".equalsIgnoreCase(effectMode));
            cir.setReturnValue(InteractionResultHolder.m_19092_(stack, level.f_46443_));
            cir.cancel();
            return;
        }

        // itemEditable decides eating: if it is absent the item is not eaten unless the mode is
        // drink, false refuses use, and true eats. Drink mode skips both refusal checks.
        String editableStr = shape.getSpecialProperties(stack.m_41720_()).get("itemEditable");
        boolean instantDrink = "drink".equalsIgnoreCase(effectMode);
        if (editableStr == null && !instantDrink) {
            return;
        }

        if (editableStr != null && !Boolean.parseBoolean(editableStr) && !instantDrink) {
            cir.setReturnValue(InteractionResultHolder.m_19100_(stack));
            cir.cancel();
            return;
        }

        String alwaysEdibleStr = shape.getSpecialProperties(stack.m_41720_()).get("itemAlwaysEdible");
        // A missing value, or any text other than true in some letter case, counts as false.
        boolean alwaysEdible = alwaysEdibleStr != null && Boolean.parseBoolean(alwaysEdibleStr);

        // Refuse eating when the player cannot eat right now
        if (editableStr != null && Boolean.parseBoolean(editableStr) && !instantDrink) {
            // m_36391_ is asked with the always-edible flag. If it returns false, use is refused
            // with the m_19098_ holder before anything starts.
            if (!player.m_36391_(alwaysEdible)) {
                cir.setReturnValue(InteractionResultHolder.m_19098_(stack));
                cir.cancel();
                return;
            }
        }

        // m_6672_ is called with the hand before the m_19096_ holder is returned. The food and
        // effect part happens later, in solrelix$finishUse.
        player.m_6672_(hand);
        cir.setReturnValue(InteractionResultHolder.m_19096_(stack));
        cir.cancel();
    }

    /**
     * Repeats the itemEditable and drink checks of solrelix$startUse; when use is refused, the
     * stack is returned unchanged. Eating adds nutrition and saturation, then both eating and
     * drinking apply the configured effect and take one item unless the f_35937_ flag is set.
     */
    @Inject(method = "finishUsingItem", at = @At("HEAD"), cancellable = true)
    private void solrelix$finishUse(ItemStack stack, Level level, LivingEntity user, CallbackInfoReturnable<ItemStack> cir) {
        if (level.f_46443_ || !(user instanceof Player player)) {
            return;
        }

        PropertyCorrectorBlockEntity shape = ShapeRegistry.findAt(level, user.m_20183_());
        if (shape == null) {
            return;
        }

        String editableStr = shape.getSpecialProperties(stack.m_41720_()).get("itemEditable");
        String rawMode = shape.getSpecialProperties(stack.m_41720_()).get("itemEffectMode");
        boolean instantDrink = "drink".equalsIgnoreCase(rawMode);
        if (editableStr == null && !instantDrink) {
            return;
        }

        if (editableStr != null && !Boolean.parseBoolean(editableStr) && !instantDrink) {
            cir.setReturnValue(stack);
            cir.cancel();
            return;
        }

        // Restore hunger and saturation
        if (editableStr != null && Boolean.parseBoolean(editableStr)) {
            int nutrition = 1;
            float saturation = 0.1f;
            try {
                String nutStr = shape.getSpecialProperties(stack.m_41720_()).get("itemNutrition");
                if (nutStr != null) nutrition = Integer.parseInt(nutStr);
            } catch (NumberFormatException ignored) {
            }

            try {
                String satStr = shape.getSpecialProperties(stack.m_41720_()).get("itemSaturation");
                if (satStr != null) saturation = Float.parseFloat(satStr);
            } catch (NumberFormatException ignored) {
            }

            // Missing or unparsable values keep the defaults of 1 and 0.1. For example,
            // itemNutrition 6 with no itemSaturation passes 6 and 0.1.
            player.m_36324_().m_38707_(nutrition, saturation);
        }

        applyConfiguredEffect(shape, stack.m_41720_(), user);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        cir.setReturnValue(stack);
        cir.cancel();
    }

    /**
     * itemEditable is checked before the drink mode, so an item with both shows the eat animation.
     */
    @Inject(method = "getUseAnimation", at = @At("HEAD"), cancellable = true)
    private void solrelix$useAnim(ItemStack stack, CallbackInfoReturnable<UseAnim> cir) {
        if (ShapeRegistry.hasItemProperty(stack.m_41720_(), "itemEditable")) {
            cir.setReturnValue(UseAnim.EAT);
        } else if (ShapeRegistry.matchesItemProperty(stack.m_41720_(), "itemEffectMode", "drink")) {
            cir.setReturnValue(UseAnim.DRINK);
        }
    }

    /**
     * itemEatTime is preferred over itemDrinkTime. If the chosen value does not parse, the drink
     * time is not tried; edible or drink-mode items then fall back to 32, and other items keep the
     * vanilla duration.
     */
    @Inject(method = "getUseDuration", at = @At("HEAD"), cancellable = true)
    private void solrelix$useDuration(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        String raw = ShapeRegistry.getItemProperty(stack.m_41720_(), "itemEatTime");
        if (raw == null) {
            raw = ShapeRegistry.getItemProperty(stack.m_41720_(), "itemDrinkTime");
        }

        if (raw != null) {
            try {
                cir.setReturnValue(Integer.parseInt(raw));
                return;
            } catch (NumberFormatException ignored) {
            }
        }

        if (ShapeRegistry.hasItemProperty(stack.m_41720_(), "itemEditable") || ShapeRegistry.matchesItemProperty(stack.m_41720_(), "itemEffectMode", "drink")) {
            cir.setReturnValue(32);
        }
    }

    /**
     * Passes the effect id, duration and amplifier strings unparsed to MobEffectApplier. Items
     * with no itemEffect get no effect.
     */
    private static void applyConfiguredEffect(PropertyCorrectorBlockEntity shape, Item item, LivingEntity user) {
        String effectId = shape.getSpecialProperties(item).get("itemEffect");
        if (effectId == null) {
            return;
        }
        MobEffectApplier.applyEffect(user, effectId, shape.getSpecialProperties(item).get("itemEffectDuration"), shape.getSpecialProperties(item).get("itemEffectAmplifier"));
    }

    /**
     * Builds a splash or lingering potion stack with one effect instance and launches it from the
     * player. A missing itemEffect or an unknown effect id returns without throwing or consuming
     * anything.
     */
    private static void throwEffectItem(Level level, Player player, ItemStack stack, PropertyCorrectorBlockEntity shape, boolean lingering) {
        String effectId = shape.getSpecialProperties(stack.m_41720_()).get("itemEffect");
        if (effectId == null) {
            return;
        }

        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(effectId));
        if (effect == null) {
            return;
        }

        // Each field keeps its own default of 200 ticks and amplifier 0, so a bad amplifier still
        // leaves a parsed duration in place.
        int durationTicks = 200;
        int amplifier = 0;
        try {
            String durationStr = shape.getSpecialProperties(stack.m_41720_()).get("itemEffectDuration");
            if (durationStr != null) durationTicks = Integer.parseInt(durationStr);
        } catch (NumberFormatException ignored) {
        }

        try {
            String amplifierStr = shape.getSpecialProperties(stack.m_41720_()).get("itemEffectAmplifier");
            if (amplifierStr != null) amplifier = Integer.parseInt(amplifierStr);
        } catch (NumberFormatException ignored) {
        }

        ItemStack projectile = new ItemStack(lingering ? Items.f_42739_ : Items.f_42736_);
        PotionUtils.m_43552_(projectile, List.of(new MobEffectInstance(effect, durationTicks, amplifier)));

        ThrownPotion thrown = new ThrownPotion(level, player);
        thrown.m_37446_(projectile);
        // Launched with the values -20, 0.5 and 1, unlike shootProjectile, which uses 0, the
        // configured speed and 1.
        thrown.m_37251_(player, player.m_146909_(), player.m_146908_(), -20.0f, 0.5f, 1.0f);
        level.m_7967_(thrown);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12437_, SoundSource.NEUTRAL, 0.5F, 0.4F / (level.m_213780_().m_188501_() * 0.4F + 0.8F));

        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
    }

    /**
     * Spawns whatever registered entity type itemProjectile names, placed 0.1 below the player's
     * m_20188_ height. Projectile subclasses go through m_5602_ and m_37251_ with the speed, which
     * defaults to 1.5. Other types get the m_20154_ vector scaled by the speed as their motion.
     */
    private static void shootProjectile(Level level, Player player, ItemStack stack, PropertyCorrectorBlockEntity shape, String projectileType) {
        EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(projectileType));
        // An unknown id, or a type for which m_20615_ returns null, returns without spawning or
        // consuming anything.
        if (entityType == null) {
            return;
        }

        Entity projectile = entityType.m_20615_(level);
        if (projectile == null) {
            return;
        }

        float speed = 1.5F;
        try {
            String speedStr = shape.getSpecialProperties(stack.m_41720_()).get("itemProjectileSpeed");
            if (speedStr != null) speed = Float.parseFloat(speedStr);
        } catch (NumberFormatException ignored) {
        }

        projectile.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
        if (projectile instanceof Projectile proj) {
            proj.m_5602_(player);
            proj.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, speed, 1.0f);
        } else {
            projectile.m_20256_(player.m_20154_().m_82490_(speed));
        }
        level.m_7967_(projectile);

        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
    }

    /**
     * Overrides the glint only when itemGlow is set: the text true turns it on and any other value
     * turns it off. Items without the property keep the vanilla result.
     */
    @Inject(method = "isFoil", at = @At("HEAD"), cancellable = true)
    private void solrelix$glow(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        String glowStr = ShapeRegistry.getItemProperty(stack.m_41720_(), "itemGlow");
        if (glowStr != null) {
            cir.setReturnValue(Boolean.parseBoolean(glowStr));
        }
    }
}
