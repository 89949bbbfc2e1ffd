/*
 * Contract with separate integer red, green and blue channels, each readable and writable.
 */
package com.solrelix.util;

public interface RgbColor {
        void setBlue(int v);
        void setRed(int v);
        void setGreen(int v);
        int getGreen();
        int getRed();
        int getBlue();

}
