/*
 * Block entity that offers Forge's energy capability and forwards every push to an
 * IMultiblockMaster block entity at a stored position in the same level. It holds no energy
 * itself, so it reports zero stored and refuses extraction. The link is set with setMasterPos,
 * written to NBT as a packed long and read back on load. One LazyOptional is handed to every
 * capability query and is invalidated along with the block's capabilities.
 */
package com.solrelix.block.entity;

import com.solrelix.init.ModBlockEntities;
import com.solrelix.util.IMultiblockMaster;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Energy input of a multiblock: whatever is pushed into it goes straight to the linked master.
 */
public class SingularityPortBlockEntity extends BlockEntity {
    /**
     * Null means unlinked. While unlinked the port accepts nothing and canReceive is false.
     */
    private BlockPos masterPos = null;

    private final IEnergyStorage energyInput = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // Returns nothing accepted before the block entity has a level or a link.
            if (masterPos == null || f_58857_ == null) return 0;
            // Looked up on each push, so a master that was broken or replaced by another block
            // entity makes the port accept 0.
            if (f_58857_.m_7702_(masterPos) instanceof IMultiblockMaster master) {
                // Returns the master's accepted amount, whether simulated or not, so the port
                // passes on exactly what the master takes.
                return master.receiveEnergyDirect(maxReceive, simulate);
            }
            return 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) { return 0; }

        @Override
        public int getEnergyStored() { return 0; }

        @Override
        public int getMaxEnergyStored() { return 0; }

        @Override
        public boolean canExtract() { return false; }

        // True whenever a link exists, even if the master block entity is missing; receiveEnergy
        // then still gives 0.
        @Override
        public boolean canReceive() { return masterPos != null; }
    };
    /**
     * A single optional is shared by all queries, so invalidating it once cuts off every holder.
     */
    private final LazyOptional<IEnergyStorage> energyOptional = LazyOptional.of(() -> energyInput);

    public SingularityPortBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SINGULARITY_PORT_BE.get(), pos, state);
    }

    public void setMasterPos(@Nullable BlockPos masterPos) {
        this.masterPos = masterPos;
        // Marks the block entity changed so the new link is saved.
        m_6596_();
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            return energyOptional.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidates the energy optional after the superclass, so cached holders stop reaching
        // this port once it is removed.
        energyOptional.invalidate();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // No key is written while unlinked; loading then restores null.
        if (masterPos != null) tag.m_128356_("MasterPos", masterPos.m_121878_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A saved position is restored from its packed long; a missing key clears any earlier
        // link.
        masterPos = tag.m_128441_("MasterPos") ? BlockPos.m_122022_(tag.m_128454_("MasterPos")) : null;
    }
}
