// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;

/**
 * Types are held directly, not taken from the registry as in Minecraft.
 */
public class DamageSources {
    private final DamageSource generic = new DamageSource(Holder.m_205709_(DamageTypes.GENERIC));
    private final DamageSource magic = new DamageSource(Holder.m_205709_(DamageTypes.MAGIC));
    private final DamageSource fall = new DamageSource(Holder.m_205709_(DamageTypes.FALL));
    private final DamageSource fellOutOfWorld = new DamageSource(Holder.m_205709_(DamageTypes.FELL_OUT_OF_WORLD));

    public DamageSource m_269264_() {
        return generic;
    }

    public DamageSource m_269425_() {
        return magic;
    }

    public DamageSource m_268989_() {
        return fall;
    }

    public DamageSource m_269341_() {
        return fellOutOfWorld;
    }
}
