/*
 * Declares paired setters and getters for three integer hologram colours: start, mid and end.
 */
package com.solrelix.util;

public interface IHologramColored {
    void setHologramColorStart(int colorStart);
    void setHologramColorMid(int colorMid);
    void setHologramColorEnd(int colorEnd);

    int getHologramColorStart();
    int getHologramColorMid();
    int getHologramColorEnd();
}
