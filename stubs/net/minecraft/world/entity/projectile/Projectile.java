// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A thrown or shot entity: it flies with its gravity and drag and reacts when it hits a block or an entity. */
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    public Entity m_19749_() {
        // Minecraft drops a cached owner that has been removed and looks it up again by UUID; this
        // stub keeps returning it.
        if (cachedOwner == null && ownerUUID != null && m_9236_() instanceof ServerLevel level) {
            cachedOwner = level.m_8791_(ownerUUID);
        }
        return cachedOwner;
    }

    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).m_82541_();
        if (inaccuracy != 0.0F) {
            direction = direction.m_82520_(spread(inaccuracy), spread(inaccuracy), spread(inaccuracy));
        }
        Vec3 motion = direction.m_82490_(velocity);
        m_20256_(motion);
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        m_146922_((float) (Math.atan2(motion.f_82479_, motion.f_82481_) * 180.0 / Math.PI));
        m_146926_((float) (Math.atan2(motion.f_82480_, horizontal) * 180.0 / Math.PI));
    }

    private double spread(float inaccuracy) {
        return (m_9236_().m_213780_().m_188500_() - m_9236_().m_213780_().m_188500_()) * 0.0172275 * inaccuracy;
    }

    public void m_37251_(Entity shooter, float xRot, float yRot, float pitchOffset, float velocity, float inaccuracy) {
        double rad = Math.PI / 180.0;
        double x = -Math.sin(yRot * rad) * Math.cos(xRot * rad);
        double y = -Math.sin((xRot + pitchOffset) * rad);
        double z = Math.cos(yRot * rad) * Math.cos(xRot * rad);
        m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        m_20256_(m_20184_().m_82520_(shooterMotion.f_82479_, shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    protected double gravity() {
        return 0.03;
    }

    /** Flies one tick: an entity in the way is hit first, then a block that stops the flight. */
    protected void fly() {
        Vec3 motion = m_20184_();
        AABB swept = m_20191_().m_82363_(motion.f_82479_, motion.f_82480_, motion.f_82481_).m_82400_(0.3);
        Entity owner = m_19749_();
        for (Entity target : m_9236_().m_45933_(this, swept)) {
            // Minecraft can hit the owner once the projectile has left it and takes the nearest
            // entity on the path; this stub never hits the owner and takes the first match.
            if (target != owner && target.m_6084_() && !(target instanceof Projectile)) {
                m_5790_(target);
                if (m_213877_()) return;
                break;
            }
        }
        m_6478_(MoverType.SELF, motion);
        if (f_19862_ || f_19863_) {
            m_8060_();
            if (m_213877_()) return;
        }
        Vec3 after = m_20184_().m_82490_(0.99);
        m_20334_(after.f_82479_, m_20068_() ? after.f_82480_ : after.f_82480_ - gravity(), after.f_82481_);
    }

    protected void m_5790_(Entity target) {
    }

    protected void m_8060_() {
    }
}
