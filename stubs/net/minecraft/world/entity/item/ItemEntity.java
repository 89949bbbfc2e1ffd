// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(level.m_213780_().m_188500_() * 0.2 - 0.1, 0.2, level.m_213780_().m_188500_() * 0.2 - 0.1);
        this.item = stack;
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public void m_32010_(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    @Override
    public void m_20361_(Entity other) {
        super.m_20361_(other);
        if (other instanceof ItemEntity itemEntity) {
            item = itemEntity.item.m_41777_();
            age = itemEntity.age;
            pickupDelay = itemEntity.pickupDelay;
        }
    }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        // Unlike Minecraft, items here never merge and players never pick them up.
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        double friction = m_20096_() ? 0.6 * 0.98 : 0.98;
        double dy = motion.f_82480_ * 0.98;
        if (m_20096_() && dy < 0.0) dy *= -0.5;
        m_20334_(motion.f_82479_ * friction, dy, motion.f_82481_ * friction);
        if (age != -32768) age++;
        // Forge removes the item at the stack's lifespan, after an expire event that may extend
        // it; this stub always uses 6000.
        if (age >= 6000) m_146870_();
    }
}
