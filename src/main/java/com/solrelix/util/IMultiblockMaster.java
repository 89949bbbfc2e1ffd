package com.solrelix.util;

/**
 * Implemented by machine block entities that act as the master of a multiblock structure.
 */
public interface IMultiblockMaster {

    /** Feeds energy directly to the master. */
    int receiveEnergyDirect(int amount, boolean simulate);

    /** Returns the current overload count. */
    int getOverloadCount();

    /** Sets the current overload count. */
    void setOverloadCount(int count);
}
