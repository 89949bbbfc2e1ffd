// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Lit TNT: it falls and burns its fuse; the stand-in world makes no explosions, so it then just goes. */
public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z, LivingEntity owner) {
        this(EntityType.f_20515_, level);
        m_6034_(x, y, z);
        double angle = level.m_213780_().m_188500_() * Math.PI * 2.0;
        m_20334_(-Math.sin(angle) * 0.02, 0.2, -Math.cos(angle) * 0.02);
    }

    @Override
    public void m_20361_(Entity other) {
        super.m_20361_(other);
        if (other instanceof PrimedTnt tnt) fuse = tnt.fuse;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82490_(0.98));
        if (m_20096_()) {
            Vec3 motion = m_20184_();
            m_20334_(motion.f_82479_ * 0.7, motion.f_82480_ * -0.5, motion.f_82481_ * 0.7);
        }
        if (--fuse <= 0) m_146870_();
    }
}
