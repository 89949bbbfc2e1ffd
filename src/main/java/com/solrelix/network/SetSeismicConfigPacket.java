/*
 * Lets a client change one setting of the SeismicGeneratorBlockEntity at pos, chosen by a
 * SeismicConfigType. Every setting is sent as a single float. After the sender and reach checks on
 * the server thread, the switch converts the float to what each setter takes: an int by
 * truncation, a boolean by comparing with zero, or the float itself.
 */
package com.solrelix.network;

import com.solrelix.block.entity.SeismicGeneratorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class SetSeismicConfigPacket {
    private final BlockPos pos;
    private final SeismicConfigType type;
    private final float value;

    public SetSeismicConfigPacket(BlockPos pos, SeismicConfigType type, float value) {
        this.pos = pos;
        this.type = type;
        this.value = value;
    }

    public static void encode(SetSeismicConfigPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130068_(msg.type);
        buf.writeFloat(msg.value);
    }

    public static SetSeismicConfigPacket decode(FriendlyByteBuf buf) {
        // Uses the same field order as encode: position, enum constant, float.
        return new SetSeismicConfigPacket(buf.m_130135_(), buf.m_130066_(SeismicConfigType.class), buf.readFloat());
    }

    public static void handle(SetSeismicConfigPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            var player = ctx.getSender();
            if (player == null) return;
            if (!ModMessages.inReach(player, msg.pos)) return;
            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.pos);
            if (!(blockEntity instanceof SeismicGeneratorBlockEntity gen)) return;
            // For example, a LAYER_WIDTH packet with value 12.6 calls setLayerDimensions with 12
            // and the current length and height.
            switch (msg.type) {
                // Int settings truncate toward zero, so 20.9 sets an interval of 20.
                case PULSE_INTERVAL -> gen.setPulseInterval((int) msg.value);
                case BOUNCE_HEIGHT -> gen.setBounceHeight(msg.value);
                // The three layer cases share one setter, so each one rereads the other two
                // current dimensions and changes only its own.
                case LAYER_WIDTH -> gen.setLayerDimensions((int) msg.value, gen.getLayerLength(), gen.getLayerHeight());
                case LAYER_LENGTH -> gen.setLayerDimensions(gen.getLayerWidth(), (int) msg.value, gen.getLayerHeight());
                case LAYER_HEIGHT -> gen.setLayerDimensions(gen.getLayerWidth(), gen.getLayerLength(), (int) msg.value);
                // Any non-zero value means true, so 0.5 gives true. Both 0 and -0.0 give false,
                // since -0.0f == 0f.
                case USE_MARKER_ZONE -> gen.setUseMarkerZone(msg.value != 0f);
                case BOUNCE_MODE -> gen.setBounceMode((int) msg.value);
                case WAVE_DIRECTION -> gen.setWaveDirection((int) msg.value);
                case WAVE_STEP_INTERVAL -> gen.setWaveStepInterval((int) msg.value);
                case VORTEX_SPEED -> gen.setVortexSpeed(msg.value);
                case VORTEX_CONTAINMENT -> gen.setVortexContainment(msg.value != 0f);
                case RESONANCE_HITS -> gen.setResonanceHits((int) msg.value);
                case TECTONIC_DISTANCE -> gen.setTectonicDistance((int) msg.value);
            }
        });
        ctx.setPacketHandled(true);
    }
}
