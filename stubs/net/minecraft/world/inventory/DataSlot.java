// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    public static DataSlot m_39401_(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int m_6501_() {
                return data.m_6413_(index);
            }

            @Override
            public void m_6422_(int value) {
                data.m_8050_(index, value);
            }
        };
    }

    public abstract int m_6501_();

    public abstract void m_6422_(int value);

    /** True when the value changed since the last check. */
    public boolean m_39409_() {
        int value = m_6501_();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }
}
