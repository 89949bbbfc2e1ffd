// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /** Type id: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte m_7060_();

    Tag m_6426_();

    String m_7916_();

    /** Writes the payload (without the type id). */
    void m_6434_(DataOutput out) throws IOException;
}
