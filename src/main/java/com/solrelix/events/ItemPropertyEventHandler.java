/*
 * Adjusts a player's combat, reach and armor attributes each tick from overrides held by the
 * PropertyCorrectorBlockEntity that ShapeRegistry finds at the player's position, and pushes the
 * player according to string properties of touched blocks and the held item. onPlayerTick does the
 * attribute work on the server and the pushes on the client. apply is the single place that writes
 * a modifier: it removes the previous one by its fixed UUID and then adds a new one, so re-running
 * it every tick never stacks. onEntityKnockback separately replaces strong knockback with its own
 * velocity.
 */
package com.solrelix.events;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.MobEffectApplier;
import com.solrelix.util.ShapeRegistry;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge bus, so both static handlers run for every player tick and every living
 * entity knockback, not just for players near a corrector.
 */
@Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ItemPropertyEventHandler {
    /**
     * Each UUID is fixed so that apply can find and remove the modifier it added on the previous
     * tick; each armor slot has its own id per attribute, so the four slots never overwrite each
     * other's modifiers.
     */
    private static final UUID FEET_TOUGHNESS_ID;
    private static final UUID ATTACK_KNOCKBACK_ID;
    private static final UUID BLOCK_REACH_ID;
    private static final UUID FEET_KNOCKBACK_RESISTANCE_ID;
    private static final UUID ATTACK_DAMAGE_ID;
    private static final UUID HEAD_KNOCKBACK_RESISTANCE_ID;
    private static final UUID HEAD_TOUGHNESS_ID;
    private static final UUID LEGS_ARMOR_ID;
    private static final UUID ATTACK_SPEED_ID;
    private static final UUID LEGS_TOUGHNESS_ID;
    private static final UUID CHEST_ARMOR_ID;
    private static final UUID FEET_ARMOR_ID;
    private static final UUID HEAD_ARMOR_ID;
    private static final UUID CHEST_KNOCKBACK_RESISTANCE_ID;
    private static final UUID LEGS_KNOCKBACK_RESISTANCE_ID;
    private static final UUID ENTITY_REACH_ID;
    private static final UUID CHEST_TOUGHNESS_ID;

    static {
        ATTACK_DAMAGE_ID = UUID.fromString("a7265cbd-6b11-454d-afbc-4e18328aa18e");
        ATTACK_SPEED_ID = UUID.fromString("55cc8814-4d67-4fb4-b892-f03ab0896912");
        ATTACK_KNOCKBACK_ID = UUID.fromString("6a2bcdb7-0428-4e61-bdd2-35abc981d19e");
        ENTITY_REACH_ID = UUID.fromString("92daa529-152c-4ad9-aa68-f6e35c128b0b");
        BLOCK_REACH_ID = UUID.fromString("73da72b6-1dbd-42cb-85f2-9a61a5776b2b");
        HEAD_ARMOR_ID = UUID.fromString("a66aaebb-f63d-4cc1-b690-e92951188fca");
        CHEST_ARMOR_ID = UUID.fromString("c26706e7-3eac-49b6-b6aa-4fab2dff34c5");
        LEGS_ARMOR_ID = UUID.fromString("a2cd8c62-ea44-4653-8408-fae94b881a3d");
        FEET_ARMOR_ID = UUID.fromString("ee6c56bf-bf08-4cd0-9d8f-8c8304438498");
        HEAD_TOUGHNESS_ID = UUID.fromString("e8ed9f86-f5f2-4aeb-aae1-8a024da5521a");
        CHEST_TOUGHNESS_ID = UUID.fromString("478461ee-b45e-47b4-8b0a-eb6d598ad60a");
        LEGS_TOUGHNESS_ID = UUID.fromString("c2808318-259e-4d65-8396-beeb159f9404");
        FEET_TOUGHNESS_ID = UUID.fromString("1232a6f4-1cce-4050-9360-6745f64a8cb0");
        HEAD_KNOCKBACK_RESISTANCE_ID = UUID.fromString("0fa2c89c-c390-4c8e-8689-17edfdee2279");
        CHEST_KNOCKBACK_RESISTANCE_ID = UUID.fromString("b59ba5b3-536d-4055-86e3-78999d01c381");
        LEGS_KNOCKBACK_RESISTANCE_ID = UUID.fromString("6b3693da-6d85-4c27-bbea-36d84fcf92d5");
        FEET_KNOCKBACK_RESISTANCE_ID = UUID.fromString("3522533d-0696-4cdd-9dac-0a7ec4fe9e4a");
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire twice per tick, and only the END phase is handled, so the work runs
        // once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        Level level = player.m_9236_();
        // handler may be null; every override lookup below then yields null, which makes apply
        // clear the modifier and add nothing, so walking away from a corrector removes all bonuses
        // on the next tick.
        PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(level, player.m_20183_());
        Item item = player.m_21205_().m_41720_();
        if (!level.f_46443_) {
            // Server side: attribute modifiers from the held item and the worn armor.
            apply(player, Attributes.f_22281_, ATTACK_DAMAGE_ID,
                    "solrelix.attack_damage",
                    handler != null ? handler.getAttackDamageOverrides().get(item) : null, null);
            // Each attribute is looked up in its own override map keyed by the held item; an item
            // missing from a map gives null and leaves that attribute unmodified.
            apply(player, Attributes.f_22283_, ATTACK_SPEED_ID,
                    "solrelix.attack_speed",
                    handler != null ? handler.getAttackSpeedOverrides().get(item) : null, null);
            apply(player, Attributes.f_22282_, ATTACK_KNOCKBACK_ID,
                    "solrelix.attack_knockback",
                    handler != null ? handler.getAttackKnockbackOverrides().get(item) : null, null);
            apply(player, ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_ID,
                    "solrelix.entity_reach",
                    handler != null ? handler.getEntityReachOverrides().get(item) : null, null);
            apply(player, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_ID,
                    "solrelix.block_reach",
                    handler != null ? handler.getBlockReachOverrides().get(item) : null, null);

            // The four slots run in turn, and each call reads the item in its own slot, so a slot
            // that holds nothing clears its modifiers unless that slot's item is itself a key in
            // the maps.
            applyArmorSlot(player, handler, EquipmentSlot.HEAD,
                    HEAD_ARMOR_ID, HEAD_TOUGHNESS_ID, HEAD_KNOCKBACK_RESISTANCE_ID);
            applyArmorSlot(player, handler, EquipmentSlot.CHEST,
                    CHEST_ARMOR_ID, CHEST_TOUGHNESS_ID, CHEST_KNOCKBACK_RESISTANCE_ID);
            applyArmorSlot(player, handler, EquipmentSlot.LEGS,
                    LEGS_ARMOR_ID, LEGS_TOUGHNESS_ID, LEGS_KNOCKBACK_RESISTANCE_ID);
            applyArmorSlot(player, handler, EquipmentSlot.FEET,
                    FEET_ARMOR_ID, FEET_TOUGHNESS_ID, FEET_KNOCKBACK_RESISTANCE_ID);
        }
        // The pushes need a handler, because their values come from its special properties.
        if (level.f_46443_ && handler != null) {
            // Client side: touched blocks push the player away from their centre.
            AABB aabb = player.m_20191_().m_82400_(0.05);
            // The box is the player's bounding box grown by 0.05, so blocks the player only
            // touches, not just ones it overlaps, are included.
            for (BlockPos pos : BlockPos.m_121940_(
                    BlockPos.m_274561_(aabb.f_82288_, aabb.f_82289_, aabb.f_82290_),
                    BlockPos.m_274561_(aabb.f_82291_, aabb.f_82292_, aabb.f_82293_))) {
                pos = pos.m_7949_();
                BlockState state = level.m_8055_(pos);
                // Properties are looked up by the block's item form, so a block's push is keyed by
                // the same kind of entry as held items.
                String value = handler.getSpecialProperties(state.m_60734_().m_5456_()).get(
                        "blockKnockback");
                if (value != null) {
                    try {
                        double strength = Double.parseDouble(value);
                        // A value of zero is skipped, and a block with an empty shape or one whose
                        // bounds miss the grown box pushes nothing.
                        if (strength != 0.0) {
                            VoxelShape shape = state.m_60808_(level, pos);
                            if (!shape.m_83281_() && aabb.m_82381_(shape.m_83215_().m_82338_(pos))) {
                                Vec3 offset = player.m_20182_().m_82546_(Vec3.m_82512_(pos));
                                // When the player stands almost exactly on the block centre, the
                                // offset's squared length is under 0.0001 and normalizing would be
                                // unstable, so the push goes straight up instead.
                                Vec3 direction = offset.m_82556_() < 0.0001
                                        ? new Vec3(0.0, 1.0, 0.0)
                                        : offset.m_82541_();
                                // Horizontal push scales with strength, and lift uses its absolute
                                // value. Strength 2 adds 0.6 upward and 2 away from the centre; -2
                                // pulls 2 toward the centre but still lifts 0.6. Every touched
                                // block adds its own push, so contacts stack.
                                player.m_20256_(player.m_20184_().m_82520_(
                                        direction.f_82479_ * strength,
                                        Math.abs(strength) * 0.3,
                                        direction.f_82481_ * strength));
                            }
                        }
                    } catch (NumberFormatException ignored) {
                        // Ignore values that are not numbers.
                    }
                }
            }

            // The held item pushes the player along the look direction.
            String value = handler.getSpecialProperties(item).get(
                    "itemPush");
            // Unlike block pushes, the item push uses all three look components and is damped by
            // 0.05, so strength 4 adds 0.2 per tick along the look direction, upward when looking
            // up.
            if (value != null) {
                try {
                    double strength = Double.parseDouble(value);
                    if (strength != 0.0) {
                        Vec3 look = player.m_20154_();
                        player.m_20256_(player.m_20184_().m_82520_(
                                look.f_82479_ * strength * 0.05,
                                look.f_82480_ * strength * 0.05,
                                look.f_82481_ * strength * 0.05));
                    }
                } catch (NumberFormatException ignored) {
                    // Ignore values that are not numbers.
                }
            }
        }
    }

    private static void applyArmorSlot(Player player,
            PropertyCorrectorBlockEntity handler,
            EquipmentSlot slot,
            UUID armorId,
            UUID toughnessId,
            UUID knockbackId) {
        // Reads the item worn in this slot, which keys all three override maps and the effect
        // properties.
        Item item = player.m_6844_(slot).m_41720_();
        apply(player,
                Attributes.f_22284_,
                armorId,
                "solrelix.armor_" + slot.m_20751_(),
                handler != null ? handler.getArmorOverrides().get(item) : null, slot);
        apply(player,
                Attributes.f_22285_,
                toughnessId,
                "solrelix.armor_toughness_" + slot.m_20751_(),
                handler != null ? handler.getArmorToughnessOverrides().get(item) : null, slot);
        apply(player,
                Attributes.f_22278_,
                knockbackId,
                "solrelix.knockback_resistance_" + slot.m_20751_(),
                handler != null ? handler.getKnockbackResistanceOverrides().get(item) : null, slot);

        // A worn item with an armorEffect property has it applied on every server tick while worn.
        // Duration and amplifier are passed as the raw strings and may be null.
        String effectId = handler != null
                ? handler.getSpecialProperties(item).get(
                        "armorEffect")
                : null;
        if (effectId != null) {
            MobEffectApplier.applyEffect(player,
                    effectId,
                    handler.getSpecialProperties(item).get(
                            "armorEffectDuration"),
                    handler.getSpecialProperties(item).get(
                            "armorEffectAmplifier"));
        }
    }

    private static void apply(Player player,
            Attribute attribute,
            UUID id,
            String category,
            Double value,
            EquipmentSlot slot) {
        // An attribute the player lacks leaves nothing to change, so the call ends before removing
        // anything.
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null)
            return;

        // Removing first keeps exactly one modifier per id and makes a null value mean no modifier
        // at all.
        instance.m_22120_(id);
        if (value == null)
            return;
        // A held item's override sets the total; a worn piece's replaces only what that piece gives, so slots add up
        double baseValue = slot == null ? instance.m_22135_() : 0.0;
        // Only the worn item's own ADDITION modifiers for this attribute count, so an override of
        // 8 on a piece giving 3 adds 5, and that piece's contribution becomes 8.
        if (slot != null)
            for (AttributeModifier modifier : player.m_6844_(slot).m_41638_(slot).get(attribute))
                if (modifier.m_22217_() == AttributeModifier.Operation.ADDITION)
                    baseValue += modifier.m_22218_();
        double difference = value - baseValue;

        instance.m_22118_(new AttributeModifier(id,
                category,
                difference,
                AttributeModifier.Operation.ADDITION));
    }

    @SubscribeEvent
    public static void onEntityKnockback(LivingKnockBackEvent event) {
        float strength = event.getStrength();
        // Strength is first reduced by the entity's knockback resistance, so strength 5 with
        // resistance 0.2 becomes 4.
        strength *= (float) (1.0 - event.getEntity().m_21133_(Attributes.f_22278_));
        // Knockback that ends at 2 or below is left to the normal handling: strength 2.5 with
        // resistance 0.5 gives 1.25 and the event proceeds untouched.
        if (strength <= 2.0f) {
            return;
        }

        LivingEntity entity = event.getEntity();
        double ratioX = event.getRatioX();
        double ratioZ = event.getRatioZ();
        // Only the direction of the ratios is kept, and the length is set to the reduced strength.
        // Ratios of zero in both axes cannot be normalized into a direction.
        Vec3 knockback = new Vec3(ratioX, 0.0, ratioZ)
                .m_82541_()
                .m_82490_(strength);
        Vec3 motion = entity.m_20184_();
        // Half the current horizontal motion is kept and the knockback subtracted, and lift is 0.4
        // times strength, so strength 4 gives 1.6 upward.
        entity.m_20334_(
                motion.f_82479_ / 2.0 - knockback.f_82479_,
                strength * 0.4,
                motion.f_82481_ / 2.0 - knockback.f_82481_);
        // The motion is marked changed and the event canceled, so the velocity set here replaces
        // the default knockback instead of adding to it.
        entity.f_19864_ = true;
        event.setCanceled(true);
    }
}
