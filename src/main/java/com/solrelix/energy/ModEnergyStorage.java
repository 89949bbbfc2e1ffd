/*
 * Forge EnergyStorage that runs a callback after each real change of the stored energy, via
 * receive, consume or setEnergy.
 */
package com.solrelix.energy;

import net.minecraftforge.energy.EnergyStorage;

public class ModEnergyStorage extends EnergyStorage {
    private final Runnable onChanged;

    public ModEnergyStorage(int capacity, int maxTransfer, Runnable onChanged) {
        super(capacity, maxTransfer);
        this.onChanged = onChanged;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        int received = super.receiveEnergy(maxReceive, simulate);
        // Simulated pushes and pushes that took nothing do not run the callback.
        if (received > 0 && !simulate) onChanged.run();
        return received;
    }

    /** Takes {@code amount} only if that much is stored; returns whether it was (or would be) taken. */
    public boolean consume(int amount, boolean simulate) {
        // All-or-nothing: with 50 stored, consume(80) returns false and takes nothing, while
        // consume(30) leaves 20.
        if (energy < amount) return false;
        if (!simulate && amount > 0) {
            energy -= amount;
            onChanged.run();
        }
        return true;
    }

    public void setEnergy(int energy) {
        // Clamped into [0, capacity]: with capacity 1000, 1500 stores 1000 and -5 stores 0. The
        // callback runs even if the value did not change.
        this.energy = Math.max(0, Math.min(capacity, energy));
        onChanged.run();
    }
}
