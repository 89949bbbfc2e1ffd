// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An arrow: it flies, sticks in the block it hits, and hurts the entity it hits by its speed. */
public abstract class AbstractArrow extends Projectile {
    private boolean inGround;
    private double baseDamage = 2.0;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected double gravity() {
        return 0.05;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (inGround) return;
        fly();
    }

    @Override
    protected void m_5790_(Entity target) {
        if (m_9236_().f_46443_) return;
        int damage = (int) Math.ceil(Math.max(m_20184_().m_82553_() * baseDamage, 0.0));
        if (target.m_6469_(m_269291_().m_269264_(), damage)) m_146870_();
        else m_20256_(m_20184_().m_82490_(-0.1));
    }

    @Override
    protected void m_8060_() {
        inGround = true;
        m_20256_(Vec3.f_82478_);
    }
}
