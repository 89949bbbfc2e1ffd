/*
 * Sends one setting change for a beam block entity from client to server as a position, a
 * SeismicConfigType and a float value. encode and decode handle the fields in the same order:
 * position, enum, float. handle queues the change on the server thread, and the work checks the
 * sender and the block entity type. It then dispatches on the type, reading the float as a toggle,
 * a truncated int, a raw float or one component of a three-part setting.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import app.blockentity.BeamBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 -> 服务端：按配置类型修改目标方块实体的一项设置。
 */
public class SeismicConfigPacket {

    private final BlockPos pos;
    private final SeismicConfigType type;
    /**
     * A single float carries every kind of setting, and handle reinterprets it according to type.
     */
    private final float value;

    public SeismicConfigPacket(BlockPos pos, SeismicConfigType type, float value) {
        this.pos = pos;
        this.type = type;
        this.value = value;
    }

    public static void encode(SeismicConfigPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);
        buf.m_130068_(packet.type);
        buf.writeFloat(packet.value);
    }

    public static SeismicConfigPacket decode(FriendlyByteBuf buf) {
        return new SeismicConfigPacket(
                buf.m_130135_(),
                buf.m_130066_(SeismicConfigType.class),
                buf.readFloat()
        );
    }

    public static void handle(SeismicConfigPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                ServerPlayer sender = context.getSender();
                if (sender == null) return;
                if (!ModMessages.inReach(sender, packet.pos)) return;
                BlockEntity be = sender.m_9236_().m_7702_(packet.pos);
                if (!(be instanceof BeamBlockEntity blockEntityBeam)) return;
                // The switch has no default, so any type without a case leaves the block entity
                // unchanged.
                switch (packet.type) {
                    // Any non-zero value turns the toggle on, for example 0.5f gives true and only
                    // 0.0f or -0.0f gives false.
                    case SECOND_TOGGLE -> blockEntityBeam.setSecondToggle(packet.value != 0.0f);
                    // The int cast truncates toward zero, so 2.9f becomes 2 and -1.5f becomes -1.
                    case THIRD_INT_SETTING -> blockEntityBeam.setThirdIntSetting((int) packet.value);
                    case SECOND_INT_SETTING -> blockEntityBeam.setSecondIntSetting((int) packet.value);
                    case SECOND_FLOAT_SETTING -> blockEntityBeam.setSecondFloatSetting(packet.value);
                    case FIRST_INT_SETTING -> blockEntityBeam.setFirstIntSetting((int) packet.value);
                    case FIRST_FLOAT_SETTING -> blockEntityBeam.setFirstFloatSetting(packet.value);
                    case FIFTH_INT_SETTING -> blockEntityBeam.setFifthIntSetting((int) packet.value);
                    // The triple is always set as a whole, so the two components that are not
                    // being changed are read back from the block entity and passed through
                    // unchanged.
                    case TRIPLE_THIRD -> blockEntityBeam.setTriple(blockEntityBeam.getTripleFirst(), blockEntityBeam.getTripleSecond(), (int) packet.value);
                    case FOURTH_INT_SETTING -> blockEntityBeam.setFourthIntSetting((int) packet.value);
                    case TRIPLE_SECOND -> blockEntityBeam.setTriple(blockEntityBeam.getTripleFirst(), (int) packet.value, blockEntityBeam.getTripleThird());
                    case TRIPLE_FIRST -> blockEntityBeam.setTriple((int) packet.value, blockEntityBeam.getTripleSecond(), blockEntityBeam.getTripleThird());
                    case FIRST_TOGGLE -> blockEntityBeam.setFirstToggle(packet.value != 0.0f);
                    case SIXTH_INT_SETTING -> blockEntityBeam.setSixthIntSetting((int) packet.value);
                }
            }
        });
        // The packet is marked handled straight after queueing, before the queued checks or the
        // setter run.
        context.setPacketHandled(true);
    }
}
