/*
 * Contract for a readable, settable integer count plus a slot lookup returning an int.
 */
package com.solrelix.util;

public interface Countable {
        int getCount();
        void setCount(int v);
        int findSlot(int slot, boolean hot);
}
