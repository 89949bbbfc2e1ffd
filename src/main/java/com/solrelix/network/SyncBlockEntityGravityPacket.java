/*
 * Copies a gravity controller's multiplier and vector-mode flag from the server onto the client's
 * copy of that block entity.
 */
package com.solrelix.network;

import com.solrelix.block.entity.GravityControllerBlockEntity;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

// Server -> Client: syncs a gravity controller's multiplier and vector mode.
public class SyncBlockEntityGravityPacket {
    private final BlockPos pos;
    private final float multiplier;
    private final boolean isVectorMode;

    public SyncBlockEntityGravityPacket(BlockPos pos, float multiplier, boolean isVectorMode) {
        this.pos = pos;
        this.multiplier = multiplier;
        this.isVectorMode = isVectorMode;
    }

    /**
     * Fields are read in the order toBytes writes them: position, float multiplier, then boolean.
     */
    public SyncBlockEntityGravityPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.multiplier = buf.readFloat();
        this.isVectorMode = buf.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeFloat(multiplier);
        buf.writeBoolean(isVectorMode);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            // The packet is dropped when the client has no level loaded. It is also dropped when
            // the block entity at the position is not a gravity controller, for example when none
            // is present there.
            if (Minecraft.m_91087_().f_91073_ != null) {
                BlockEntity blockEntity = Minecraft.m_91087_().f_91073_.m_7702_(pos);
                if (blockEntity instanceof GravityControllerBlockEntity be) {
                    be.setGravityMultiplier(multiplier);
                    be.setVectorMode(isVectorMode);
                }
            }
        });
        context.setPacketHandled(true);
        // Always returns true once the work is queued; the return value does not show whether the
        // update was applied.
        return true;
    }
}
