// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float lastHurt;
    public int f_19802_;
    public int f_20919_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    // ---- attributes ----

    public AttributeInstance m_21051_(Attribute attribute) {
        // Unlike Minecraft, where an attribute that the entity type does not register gives null,
        // this stub creates an instance on first request.
        return attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    public double m_21133_(Attribute attribute) {
        return m_21051_(attribute).m_22135_();
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public void m_5634_(float amount) {
        // Forge first posts a heal event that can change or cancel the amount; this stub posts
        // none.
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Minecraft also posts Forge attack, hurt and damage events and reduces damage by armor,
        // effects and enchantments; this stub applies the raw amount.
        if (m_9236_().f_46443_ || m_21224_() || m_213877_()) return false;
        float applied = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            applied = amount - lastHurt;
        } else {
            f_19802_ = 20;
        }
        lastHurt = amount;
        m_21153_(m_21223_() - applied);
        if (m_21224_()) m_6667_(source);
        return true;
    }

    @Override
    protected void m_6088_() {
        m_6469_(m_269291_().m_269341_(), 4.0F);
    }

    public void m_6667_(DamageSource source) {
        f_20919_ = 0;
    }

    protected void m_6153_() {
        if (++f_20919_ >= 20) m_142467_(RemovalReason.KILLED);
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = new LivingFallEvent(this, distance, multiplier);
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        // Minecraft also subtracts the jump boost level from the distance; this stub ignores
        // effects.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }

    // ---- effects ----

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance current = activeEffects.get(effect.m_19544_());
        if (current == null) {
            activeEffects.put(effect.m_19544_(), new MobEffectInstance(effect));
            return true;
        }
        return current.m_19558_(effect);
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    protected void m_21217_() {
        for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
            if (!effect.m_19552_(this) && activeEffects.get(effect.m_19544_()) == effect) {
                activeEffects.remove(effect.m_19544_());
            }
        }
    }

    // ---- equipment and hands ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public static EquipmentSlot m_147233_(ItemStack stack) {
        // Minecraft gives the armor slot for armor and the offhand for shields; this stub always
        // gives the main hand.
        return EquipmentSlot.MAINHAND;
    }

    // ---- using items ----

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // Forge posts a use-start event that can change or cancel the duration; this stub posts
        // none.
        if (stack.m_41619_() || m_6117_()) return;
        f_20935_ = stack;
        f_20936_ = stack.m_41779_();
        usedHand = hand;
    }

    public boolean m_6117_() {
        return !f_20935_.m_41619_();
    }

    public void m_5810_() {
        f_20935_ = ItemStack.f_41583_;
        f_20936_ = 0;
    }

    protected void m_21329_() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != f_20935_) {
            m_5810_();
        } else if (--f_20936_ <= 0) {
            m_8095_();
        }
    }

    protected void m_8095_() {
        ItemStack used = f_20935_;
        int remaining = f_20936_;
        ItemStack copy = used.m_41777_();
        ItemStack result = used.m_41671_(m_9236_(), this);
        LivingEntityUseItemEvent.Finish event = new LivingEntityUseItemEvent.Finish(this, copy, remaining, result);
        MinecraftForge.EVENT_BUS.post(event);
        if (event.getResultStack() != used) m_21008_(usedHand, event.getResultStack());
        m_5810_();
    }

    public ItemStack m_5584_(Level level, ItemStack food) {
        food.m_41774_(1);
        return food;
    }

    // ---- ticking ----

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_21329_();
        m_21217_();
        if (f_19802_ > 0) f_19802_--;
        if (m_21224_()) m_6153_();
        m_8107_();
    }

    public void m_8107_() {
        m_7023_(Vec3.f_82478_);
    }

    public void m_7023_(Vec3 input) {
        double gravity = ForgeMod.ENTITY_GRAVITY.isPresent() ? m_21133_(ForgeMod.ENTITY_GRAVITY.get()) : 0.08;
        BlockPos below = BlockPos.m_274561_(m_20185_(), m_20191_().f_82289_ - 0.5, m_20189_());
        float friction = m_20096_()
                ? m_9236_().m_8055_(below).getFriction(m_9236_(), below, this) * 0.91F
                : 0.91F;
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double dy = motion.f_82480_;
        if (!m_20068_()) dy -= gravity;
        m_20334_(motion.f_82479_ * friction, dy * 0.98, motion.f_82481_ * friction);
    }
}
