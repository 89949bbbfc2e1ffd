// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_8103_();

    public byte m_7063_() {
        return m_8103_().byteValue();
    }

    public int m_7047_() {
        return m_8103_().intValue();
    }

    public long m_7046_() {
        return m_8103_().longValue();
    }

    public float m_7057_() {
        return m_8103_().floatValue();
    }

    public double m_7061_() {
        return m_8103_().doubleValue();
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    /**
     * Gives the bare number; Minecraft's text adds a type suffix (b, L, f, d) except for int.
     */
    @Override
    public String m_7916_() {
        return m_8103_().toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.m_7060_() == m_7060_() && n.m_8103_().equals(m_8103_());
    }

    @Override
    public int hashCode() {
        return m_8103_().hashCode();
    }

    @Override
    public String toString() {
        return m_7916_();
    }
}
