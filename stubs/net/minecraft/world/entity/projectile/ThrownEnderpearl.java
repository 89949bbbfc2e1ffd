// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityTeleportEvent;

/** A thrown ender pearl: where it lands its thrower arrives (Forge's EnderPearl event may stop it). */
public class ThrownEnderpearl extends ThrowableItemProjectile {
    public ThrownEnderpearl(EntityType<? extends ThrownEnderpearl> type, Level level) {
        super(type, level);
    }

    public ThrownEnderpearl(Level level, LivingEntity thrower) {
        super(EntityType.f_20484_, level, thrower);
    }

    @Override
    protected void m_6532_() {
        if (m_9236_().f_46443_ || m_213877_()) return;
        Entity owner = m_19749_();
        // Unlike Minecraft, this stub never spawns an endermite, shows no particles and skips the
        // sleeping and riding checks.
        if (owner instanceof ServerPlayer player && player.m_9236_() == m_9236_()) {
            EntityTeleportEvent.EnderPearl event = new EntityTeleportEvent.EnderPearl(player, m_20185_(), m_20186_(), m_20189_(), this, 5.0F);
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                player.m_6021_(event.getTargetX(), event.getTargetY(), event.getTargetZ());
                player.m_183634_();
                player.m_6469_(m_269291_().m_268989_(), event.getAttackDamage());
            }
        } else if (owner != null) {
            owner.m_6021_(m_20185_(), m_20186_(), m_20189_());
            owner.m_183634_();
        }
        m_146870_();
    }
}
