/*
 * Carries a block position, a power level and an enabled flag to the client. There the handler
 * looks up the block entity at that position in the loaded world and copies both values onto it if
 * it is a MachineBlockEntity. The buffer constructor must read in exactly the order encode writes:
 * position, float, boolean.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import app.blockentity.MachineBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class BlockEntitySyncPacket {
    private final BlockPos pos;
    private final float power;
    private final boolean enabled;

    public BlockEntitySyncPacket(BlockPos pos, float power, boolean enabled) {
        this.pos = pos;
        this.power = power;
        this.enabled = enabled;
    }

    public BlockEntitySyncPacket(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
        this.power = buf.readFloat();
        this.enabled = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.writeFloat(power);
        buf.writeBoolean(enabled);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The lookup and setters run as queued work on the main thread. If no client world is
        // loaded, or the block there is not a machine, nothing happens and no error is reported.
        context.enqueueWork(() -> {
            if (Minecraft.m_91087_().f_91073_ != null) {
                BlockEntity entity = Minecraft.m_91087_().f_91073_.m_7702_(pos);
                if (entity instanceof MachineBlockEntity) {
                    MachineBlockEntity machine = (MachineBlockEntity) entity;
                    machine.setPower(power);
                    machine.setEnabled(enabled);
                }
            }
        });
        // The packet is marked handled at once, before the queued work has run.
        context.setPacketHandled(true);
        return true;
    }
}
