// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;

/**
 * A thrown splash or lingering potion: on impact its effects reach the living entities within four blocks,
 * weaker with distance (a lingering potion gives a quarter of the duration, as its cloud would per touch).
 */
public class ThrownPotion extends ThrowableItemProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity thrower) {
        super(EntityType.f_20485_, level, thrower);
    }

    @Override
    protected double gravity() {
        return 0.05;
    }

    @Override
    protected void m_6532_() {
        Level level = m_9236_();
        if (level.f_46443_) return;
        boolean lingering = m_7846_().m_150930_(Items.f_42739_);
        List<MobEffectInstance> effects = PotionUtils.m_43547_(m_7846_());
        for (LivingEntity target : level.m_45976_(LivingEntity.class, m_20191_().m_82377_(4.0, 2.0, 4.0))) {
            double distanceSqr = target.m_20182_().m_82557_(m_20182_());
            if (distanceSqr >= 16.0) continue;
            double scale = 1.0 - Math.sqrt(distanceSqr) / 4.0;
            for (MobEffectInstance effect : effects) {
                int duration = (int) (scale * effect.m_19557_() + 0.5) / (lingering ? 4 : 1);
                if (duration > 20 || effect.m_19544_().m_8093_()) {
                    target.m_7292_(new MobEffectInstance(effect.m_19544_(), Math.max(duration, 1), effect.m_19564_()));
                }
            }
        }
        level.m_46796_(lingering ? 2007 : 2002, m_20183_(), PotionUtils.m_43575_(m_7846_()));
        m_146870_();
    }
}
