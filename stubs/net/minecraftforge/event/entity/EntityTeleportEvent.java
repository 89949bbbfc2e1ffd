// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.event.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;

/**
 * Targets are fixed here, while Forge lets listeners move them with setTargetX, setTargetY and
 * setTargetZ.
 */
public class EntityTeleportEvent extends EntityEvent {
    private final double targetX;
    private final double targetY;
    private final double targetZ;

    public EntityTeleportEvent(Entity entity, double targetX, double targetY, double targetZ) {
        super(entity);
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    public static class EnderPearl extends EntityTeleportEvent {
        private final ThrownEnderpearl pearlEntity;
        private final float attackDamage;

        public EnderPearl(ServerPlayer entity, double targetX, double targetY, double targetZ,
                ThrownEnderpearl pearlEntity, float attackDamage) {
            super(entity, targetX, targetY, targetZ);
            this.pearlEntity = pearlEntity;
            this.attackDamage = attackDamage;
        }

        public ThrownEnderpearl getPearlEntity() {
            return pearlEntity;
        }

        public float getAttackDamage() {
            return attackDamage;
        }
    }
}
