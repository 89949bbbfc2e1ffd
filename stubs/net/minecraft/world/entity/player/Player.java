// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final Inventory f_36093_ = new Inventory(this);
    public AbstractContainerMenu f_36096_;
    private final Abilities f_36077_ = new Abilities();
    protected FoodData f_36078_ = new FoodData();
    private final String name;

    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        this.f_19820_ = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        m_21051_(Attributes.f_22281_).m_22100_(1.0);
        m_21051_(Attributes.f_22279_).m_22100_(0.1);
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Inventory m_150109_() {
        return f_36093_;
    }

    public Abilities m_150110_() {
        return f_36077_;
    }

    public FoodData m_36324_() {
        return f_36078_;
    }

    public boolean m_7500_() {
        return f_36077_.f_35937_;
    }

    public void m_5661_(Component message, boolean actionBar) {
    }

    public boolean m_36391_(boolean ignoreHunger) {
        return f_36077_.f_35934_ || ignoreHunger || f_36078_.m_38721_();
    }

    @Override
    public ItemStack m_5584_(Level level, ItemStack food) {
        FoodProperties properties = food.m_41720_().m_41473_();
        if (properties != null) f_36078_.m_38707_(properties.m_38744_(), properties.m_38745_());
        if (!f_36077_.f_35937_) food.m_41774_(1);
        return food;
    }

    /** A flying player (abilities) keeps its height: no gravity, vertical motion damped, no fall distance. */
    @Override
    public void m_7023_(Vec3 input) {
        if (f_36077_.f_35935_ && m_20202_() == null) {
            double dy = m_20184_().f_82480_;
            super.m_7023_(input);
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_, dy * 0.6, motion.f_82481_);
            m_183634_();
        } else {
            super.m_7023_(input);
        }
    }

    @Override
    public float m_20192_() {
        return 1.62F;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> f_36093_.m_36056_();
            case OFFHAND -> f_36093_.f_35976_.get(0);
            default -> f_36093_.f_35975_.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> f_36093_.f_35974_.set(f_36093_.f_35977_, stack);
            case OFFHAND -> f_36093_.f_35976_.set(0, stack);
            default -> f_36093_.f_35975_.set(slot.ordinal() - 2, stack);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Minecraft still lets damage that bypasses invulnerability, such as falling out of the
        // world, hurt an invulnerable player; this stub blocks every source.
        if (f_36077_.f_35934_) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_6153_() {
        f_20919_++;
    }

    /** Forge: the mining speed of the held item on the block, slowed while in the air. */
    public float getDigSpeed(BlockState state, BlockPos pos) {
        // Forge also adds efficiency, haste, mining fatigue and the underwater slowdown and posts
        // a break-speed event; this stub uses only the held item and the airborne slowdown.
        float speed = f_36093_.m_36056_().m_41691_(state);
        if (!m_20096_()) speed /= 5.0F;
        return speed;
    }

    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        // Minecraft resets the menu to the player's own inventory menu; this stub leaves it null.
        f_36096_ = null;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_ && f_36096_ != null && !f_36096_.m_6875_(this)) m_6915_();
    }
}
