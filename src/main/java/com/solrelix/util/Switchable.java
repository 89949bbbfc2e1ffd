/*
 * Contract reporting two independent boolean states: whether visible and whether enabled.
 */
package com.solrelix.util;

public interface Switchable {
        boolean isVisible();
        boolean isEnabled();
}
