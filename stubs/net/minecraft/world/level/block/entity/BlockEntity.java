// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class BlockEntity {
    private final BlockEntityType<?> f_58855_;
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState f_58856_;
    private CompoundTag customPersistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.f_58855_ = type;
        this.f_58858_ = pos.m_7949_();
        this.f_58856_ = state;
    }

    public Level m_58904_() {
        return f_58857_;
    }

    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    public BlockPos m_58899_() {
        return f_58858_;
    }

    public BlockState m_58900_() {
        return f_58856_;
    }

    public void m_155250_(BlockState state) {
        this.f_58856_ = state;
    }

    public BlockEntityType<?> m_58903_() {
        return f_58855_;
    }

    /** Marks the block entity as needing a save; the stand-in world keeps everything in memory. */
    public void m_6596_() {
    }

    public void m_142466_(CompoundTag tag) {
        // Only ForgeData is read in this stub; Forge also restores attached capabilities from the
        // ForgeCaps tag.
        if (tag.m_128441_("ForgeData")) customPersistentData = tag.m_128469_("ForgeData");
    }

    protected void m_183515_(CompoundTag tag) {
    }

    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        if (customPersistentData != null) tag.m_128365_("ForgeData", customPersistentData.m_6426_());
        return tag;
    }

    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    public boolean m_58901_() {
        return f_58859_;
    }

    public void m_7651_() {
        this.f_58859_ = true;
        invalidateCaps();
    }

    public void m_6339_() {
        this.f_58859_ = false;
    }

    public boolean m_7531_(int id, int type) {
        return false;
    }

    // Forge additions.

    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        // Always empty in this stub; in Forge, capabilities attached to the block entity through
        // AttachCapabilitiesEvent are returned here.
        return LazyOptional.empty();
    }

    public void invalidateCaps() {
    }

    public void onLoad() {
    }

    public void onChunkUnloaded() {
    }

    public AABB getRenderBoundingBox() {
        return new AABB(f_58858_);
    }
}
