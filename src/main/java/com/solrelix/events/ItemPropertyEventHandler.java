package com.solrelix.events;

import app.blockentity.BlockEntityWithLinks;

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

@Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ItemPropertyEventHandler {
    private static final String[] decodedStrings;
    private static final UUID FEET_TOUGHNESS_ID;
    private static final UUID ATTACK_KNOCKBACK_ID;
    private static final UUID BLOCK_REACH_ID;
    private static final Object[] traceCache;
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
        // Packed table: each entry is a length char followed by that many encoded chars.
        String packed = "";
        int length = packed.length();
        int key = 27914;
        String[] table = new String[30];
        int offset = 0;
        int count = 0;
        do {
            char size = packed.charAt(offset);
            int start = offset + 1;
            char[] chars = packed.substring(start, start + size).toCharArray();
            int index = 0;
            do {
                int value = chars[index];
                switch (index % 6) {
                    case 1:
                        value = (char) 61 ^ value;
                        break;
                    case 2:
                        value = (char) 167 ^ value;
                        break;
                    case 3:
                        value = (char) 84 ^ value;
                        break;
                    case 4:
                        value = (char) 74 ^ value;
                        break;
                    case 5:
                        value = (char) 255 ^ value;
                        break;
                    default:
                        value = (char) 9 ^ value;
                        break;
                }
                // Even positions rotate right by four bits, odd positions rotate left.
                if (index % 2 == 0) {
                    chars[index] = (char) ((value >>> 4 | value << 12) & 0xFFFF ^ key);
                } else {
                    chars[index] = (char) ((value << 4 | value >>> 12) & 0xFFFF ^ key);
                }
                index++;
            } while (index < chars.length);
            table[count] = new String(chars);
            count++;
            offset = offset + size + 1;
        } while (offset < length);
        decodedStrings = table;
        traceCache = new Object[table.length];
        ATTACK_DAMAGE_ID = UUID.fromString(decodeString((short) 0x4257, (short) 0x7AE6,
                (short) 0xC560, (short) 0xF63E, (char) 0x3D46, 1952306568));
        ATTACK_SPEED_ID = UUID.fromString(decodeString((short) 0x6251, (short) 0x1A99,
                (short) 0xF6CD, (short) 0x3839, (char) 0x1D3C, 1952306571));
        ATTACK_KNOCKBACK_ID = UUID.fromString(decodeString((short) 0xAAA2, (short) 0x7C02,
                (short) 0x33BF, (short) 0x3474, (char) 0x8BA3, 1952306570));
        ENTITY_REACH_ID = UUID.fromString(decodeString((short) 0xE75F, (short) 0x4566,
                (short) 0x8960, (short) 0x0D6E, (char) 0x1725, 1952306581));
        BLOCK_REACH_ID = UUID.fromString(decodeString((short) 0x9960, (short) 0x8FF0,
                (short) 0xF4CD, (short) 0x3B97, (char) 0x3D91, 1952306580));
        HEAD_ARMOR_ID = UUID.fromString(decodeString((short) 0xDB6E, (short) 0x9B8F,
                (short) 0xF4A1, (short) 0xE513, (char) 0x92C7, 1952306583));
        CHEST_ARMOR_ID = UUID.fromString(decodeString((short) 0x5EEE, (short) 0xBF34,
                (short) 0xD07C, (short) 0x062B, (char) 0xFE63, 1952306582));
        LEGS_ARMOR_ID = UUID.fromString(decodeString((short) 0xFBE2, (short) 0x65A5,
                (short) 0xF7FF, (short) 0xFBF1, (char) 0xED64, 1952306577));
        FEET_ARMOR_ID = UUID.fromString(decodeString((short) 0x1E05, (short) 0x9CF1,
                (short) 0x280A, (short) 0xCDD0, (char) 0xDC48, 1952306576));
        HEAD_TOUGHNESS_ID = UUID.fromString(decodeString((short) 0x12FA, (short) 0x3923,
                (short) 0x3590, (short) 0x51C2, (char) 0x3048, 1952306579));
        CHEST_TOUGHNESS_ID = UUID.fromString(decodeString((short) 0x3916, (short) 0x3391,
                (short) 0xB5A8, (short) 0x356E, (char) 0x07F5, 1952306578));
        LEGS_TOUGHNESS_ID = UUID.fromString(decodeString((short) 0x67F1, (short) 0x0FF3,
                (short) 0x7111, (short) 0x6F8E, (char) 0x31BA, 1952306589));
        FEET_TOUGHNESS_ID = UUID.fromString(decodeString((short) 0x576D, (short) 0x56AB,
                (short) 0x005A, (short) 0xE620, (char) 0x06CE, 1952306588));
        HEAD_KNOCKBACK_RESISTANCE_ID = UUID.fromString(decodeString((short) 0xF0FC, (short) 0x0E0F,
                (short) 0x684D, (short) 0x733F, (char) 0x7FAF, 1952306591));
        CHEST_KNOCKBACK_RESISTANCE_ID = UUID.fromString(decodeString((short) 0xC054, (short) 0x413E,
                (short) 0x041C, (short) 0x2D5F, (char) 0x4BF8, 1952306590));
        LEGS_KNOCKBACK_RESISTANCE_ID = UUID.fromString(decodeString((short) 0x2F9B, (short) 0x0F45,
                (short) 0x1FFD, (short) 0x9012, (char) 0x9119, 1952306585));
        FEET_KNOCKBACK_RESISTANCE_ID = UUID.fromString(decodeString((short) 0x007A, (short) 0x1C7D,
                (short) 0xA5E2, (short) 0x7D90, (char) 0xF795, 1952306584));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        Level level = player.m_9236_();
        BlockEntityWithLinks links = ShapeRegistry.findAt(level, player.m_20183_());
        Item item = player.m_21205_().m_41720_();
        if (!level.f_46443_) {
            // Server side: attribute modifiers from the held item and the worn armor.
            apply(player, Attributes.f_22281_, ATTACK_DAMAGE_ID,
                    decodeString((short) 0x79DC, (short) 0xE627, (short) 0x8E63, (short) 0xE8B8,
                            (char) 0x8634, 1952306565),
                    links != null ? links.getAttackDamage(item) : null);
            apply(player, Attributes.f_22283_, ATTACK_SPEED_ID,
                    decodeString((short) -482, (short) -21794, (short) 21310, (short) 13447,
                            (char) 16257, 1952306564),
                    links != null ? links.getAttackSpeed(item) : null);
            apply(player, Attributes.f_22282_, ATTACK_KNOCKBACK_ID,
                    decodeString((short) -12697, (short) 2836, (short) -12540, (short) -5070,
                            (char) 46473, 1952306567),
                    links != null ? links.getAttackKnockback(item) : null);
            apply(player, (Attribute) ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_ID,
                    decodeString((short) -10424, (short) 8771, (short) -31121, (short) 8926,
                            (char) 11142, 1952306566),
                    links != null ? links.getEntityReach(item) : null);
            apply(player, (Attribute) ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_ID,
                    decodeString((short) -31594, (short) -5525, (short) 25594, (short) -5852,
                            '\ub573', 1952306561),
                    links != null ? links.getBlockReach(item) : null);

            applyArmorSlot(player, links, EquipmentSlot.HEAD,
                    HEAD_ARMOR_ID, HEAD_TOUGHNESS_ID, HEAD_KNOCKBACK_RESISTANCE_ID);
            applyArmorSlot(player, links, EquipmentSlot.CHEST,
                    CHEST_ARMOR_ID, CHEST_TOUGHNESS_ID, CHEST_KNOCKBACK_RESISTANCE_ID);
            applyArmorSlot(player, links, EquipmentSlot.LEGS,
                    LEGS_ARMOR_ID, LEGS_TOUGHNESS_ID, LEGS_KNOCKBACK_RESISTANCE_ID);
            applyArmorSlot(player, links, EquipmentSlot.FEET,
                    FEET_ARMOR_ID, FEET_TOUGHNESS_ID, FEET_KNOCKBACK_RESISTANCE_ID);
        }
        if (level.f_46443_ && links != null) {
            // Client side: touched blocks push the player away from their centre.
            AABB aabb = player.m_20191_().m_82400_(0.05);
            for (BlockPos pos : BlockPos.m_121940_(
                    BlockPos.m_274561_(aabb.f_82288_, aabb.f_82289_, aabb.f_82290_),
                    BlockPos.m_274561_(aabb.f_82291_, aabb.f_82292_, aabb.f_82293_))) {
                pos = pos.m_7949_();
                BlockState state = level.m_8055_(pos);
                String value = links.getBlockProperty(state.m_60734_(),
                        decodeString((short) 0x324D, (short) 0x924F, (short) 0x5DE3, (short) 0x6765,
                                (char) 0x6FEF, 1952306560));
                if (value != null) {
                    try {
                        double strength = Double.parseDouble(value);
                        if (strength != 0.0) {
                            VoxelShape shape = state.m_60808_(level, pos);
                            if (!shape.m_83281_() && aabb.m_82381_(shape.m_83215_().m_82338_(pos))) {
                                Vec3 offset = player.m_20182_().m_82546_(Vec3.m_82512_(pos));
                                Vec3 direction = offset.m_82556_() < 0.0001
                                        ? new Vec3(0.0, 1.0, 0.0)
                                        : offset.m_82541_();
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
            String value = links.getItemProperty(item,
                    decodeString((short) 0x3A49, (short) 0xC5D2, (short) 0xD8C8, (short) 0x4F37,
                            (char) 0x2CA5, 1952306563));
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
            BlockEntityWithLinks tooltip,
            EquipmentSlot slot,
            UUID armorId,
            UUID toughnessId,
            UUID knockbackId) {
        Item item = player.m_6844_(slot).m_41720_();
        apply(player,
                Attributes.f_22284_,
                armorId,
                decodeString((short) -25907, (short) 7510, (short) 23013, (short) 28719,
                        (char) 42559, 1952306562) + slot.m_20751_(),
                tooltip != null ? tooltip.getArmor(item) : null);
        apply(player,
                Attributes.f_22285_,
                toughnessId,
                decodeString((short) 8455, (short) -26603, (short) 23731, (short) -5266,
                        '\ub43e', 1952306573) + slot.m_20751_(),
                tooltip != null ? tooltip.getArmorToughness(item) : null);
        apply(player,
                Attributes.f_22278_,
                knockbackId,
                decodeString((short) -27113, (short) -5658, (short) -4696, (short) 11005,
                        '\ub226', 1952306572) + slot.m_20751_(),
                tooltip != null ? tooltip.getKnockbackResistance(item) : null);

        String affectType = tooltip != null
                ? tooltip.getItemProperty(item,
                        decodeString((short) 10985, (short) 1149, (short) -12194, (short) -21101,
                                (char) 19358, 1952306575))
                : null;
        if (affectType != null) {
            MobEffectApplier.applyEffect(player,
                    affectType,
                    tooltip.getItemProperty(item,
                            decodeString((short) -26472, (short) 19243, (short) 6894, (short) -8133,
                                    (char) 24638, 1952306574)),
                    tooltip.getItemProperty(item,
                            decodeString((short) 28329, (short) -9157, (short) -5767, (short) 7894,
                                    (char) 36407, 1952306569)));
        }
    }

    private static void apply(Player player,
            Attribute attribute,
            UUID id,
            String category,
            Double value) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance == null)
            return;

        instance.m_22120_(id);
        if (value == null)
            return;
        double baseValue = instance.m_22135_();
        double difference = value - baseValue;

        instance.m_22118_(new AttributeModifier(id,
                category,
                difference,
                AttributeModifier.Operation.ADDITION));
    }

    @SubscribeEvent
    public static void onEntityKnockback(LivingKnockBackEvent event) {
        float strength = event.getStrength();
        if (strength <= 2.0f) {
            return;
        }

        LivingEntity entity = event.getEntity();
        double ratioX = event.getRatioX();
        double ratioZ = event.getRatioZ();
        Vec3 knockback = new Vec3(ratioX, 0.0, ratioZ)
                .m_82541_()
                .m_82490_(strength);
        Vec3 motion = entity.m_20184_();
        entity.m_20334_(
                motion.f_82479_ / 2.0 - knockback.f_82479_,
                strength * 0.4,
                motion.f_82481_ / 2.0 - knockback.f_82481_);
        entity.f_19864_ = true;
        event.setCanceled(true);
    }

    private static String decodeString(short seed1, short seed2, short seed3, short seed4, char seedChar, int id) {
        int index = id ^ 0x745dd585;
        char[] chars = decodedStrings[index].toCharArray();
        StackTraceElement[] trace = (StackTraceElement[]) traceCache[index];
        if (trace == null) {
            trace = new Throwable().getStackTrace();
            traceCache[index] = trace;
        }
        // The key depends on the class and method that asks for the string.
        StackTraceElement caller = trace[1];
        int callerKey = (caller.getClassName().hashCode() ^ caller.getMethodName().hashCode()) >> 16 ^ 0x463d;
        for (int i = 0; i < chars.length; i++) {
            int value = chars[i] ^ i;
            int step;
            switch (i % 19) {
                case 1:
                    step = 25;
                    break;
                case 2:
                    step = 237;
                    break;
                case 3:
                    step = 198;
                    break;
                case 4:
                    step = 208;
                    break;
                case 5:
                    step = 170;
                    break;
                case 6:
                    step = 159;
                    break;
                case 7:
                    step = 71;
                    break;
                case 8:
                    step = 235;
                    break;
                case 9:
                    step = 174;
                    break;
                case 10:
                    step = 242;
                    break;
                case 11:
                    step = 17;
                    break;
                case 12:
                    step = 196;
                    break;
                case 13:
                    step = 8;
                    break;
                case 14:
                    step = 72;
                    break;
                case 15:
                    step = 170;
                    break;
                case 16:
                    step = 47;
                    break;
                case 17:
                    step = 210;
                    break;
                case 18:
                    step = 176;
                    break;
                default:
                    step = 71;
                    break;
            }
            chars[i] = (char) (value ^ step ^ 0xb62a ^ seed1 ^ seed2 ^ seed3 ^ seed4 ^ id ^ seedChar ^ callerKey);
        }
        return new String(chars).intern();
    }
}
