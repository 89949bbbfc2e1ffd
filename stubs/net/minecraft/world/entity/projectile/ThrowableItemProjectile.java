// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A thrown item (potion, ender pearl): it flies and calls its onHit on the first hit. */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level, LivingEntity thrower) {
        this(type, level);
        m_6034_(thrower.m_20185_(), thrower.m_20188_() - 0.1, thrower.m_20189_());
        m_5602_(thrower);
    }

    public void m_37446_(ItemStack stack) {
        this.item = stack.m_41777_();
    }

    /**
     * Returns an empty stack until an item is set, where Minecraft falls back to the projectile's
     * default item.
     */
    public ItemStack m_7846_() {
        return item;
    }

    @Override
    public void m_20361_(Entity other) {
        super.m_20361_(other);
        if (other instanceof ThrowableItemProjectile thrown) item = thrown.item.m_41777_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        fly();
    }

    @Override
    protected void m_5790_(Entity target) {
        m_6532_();
    }

    @Override
    protected void m_8060_() {
        m_6532_();
    }

    protected void m_6532_() {
    }
}
