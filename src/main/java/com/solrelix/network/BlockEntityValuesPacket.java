/*
 * Carries a block position and three colour channel values from a client to the server, where
 * handle applies them to the block entity at that position. encode and decode must use the same
 * order: position, red, blue, green. On the server each value is ANDed with a mask derived from
 * MASK_TABLE. The static initializer fills that table once, when the class loads.
 */
package com.solrelix.network;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import com.solrelix.util.RgbColor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class BlockEntityValuesPacket {

    // Bit masks applied to the received values, unpacked from the key string
    private static final int[] MASK_TABLE;

    private final BlockPos pos;
    private final int red;
    private final int blue;
    private final int green;

    static {
        byte[] bytes = "".getBytes(StandardCharsets.ISO_8859_1);
        MASK_TABLE = new int[3];
        int index = 0;
        int offset = 0;
        // Each group of four bytes is packed into one int, most significant byte first, with &
        // 0xff keeping negative bytes from sign-extending; for example bytes 01 02 03 04 give
        // 0x01020304, which is then XORed with a fixed constant and stored in the next of the
        // three slots.
        do {
            int packed = (bytes[offset] & 0xff) << 24
                    | ((bytes[offset + 1] & 0xff) << 16 | ((bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff));
            MASK_TABLE[index] = packed ^ 0xc18056dd;
            index++;
            offset += 4;
        } while (offset < bytes.length);
    }

    public BlockEntityValuesPacket(BlockPos pos, int red, int blue, int green) {
        this.pos = pos;
        this.red = red;
        this.blue = blue;
        this.green = green;
    }

    /**
     * Fields are written in the exact order decode reads them; changing one side without the other
     * shifts every later value.
     */
    public static void encode(BlockEntityValuesPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeInt(msg.red);
        buf.writeInt(msg.blue);
        buf.writeInt(msg.green);
    }

    public static BlockEntityValuesPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the three readInt calls fill red, blue and
        // green in the order encode wrote them.
        return new BlockEntityValuesPacket(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    /**
     * Picks the MASK_TABLE entry whose index is key XOR a constant, then mixes it with salt and
     * further fixed constants; the result depends only on the arguments, so each call site yields
     * the same mask every time.
     */
    private static int mask(int key, int salt) {
        return ((MASK_TABLE[key ^ 0xa2d83ef2] ^ salt ^ key ^ 0x8ef3 ^ 0xc009 ^ 0xc2e7) - 55483 - 57553 ^ 0x2ee3) + 43975;
    }

    public static void handle(BlockEntityValuesPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The queued work runs later on the server thread, so the sender, reach and block entity
        // checks all happen there, and any failing check drops the packet without effect.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            if (sender == null) return;
            if (!ModMessages.inReach(sender, msg.pos)) return;
            BlockEntity blockEntity = sender.m_9236_().m_7702_(msg.pos);
            if (!(blockEntity instanceof RgbColor be)) return;
            // Each channel keeps only the bits set in its own mask before it reaches the block
            // entity's setter.
            be.setRed(msg.red & mask(-1562886414, 0xa5261da0 ^ 0xd7f210e0));
            be.setBlue(msg.blue & mask(-1562886413, 0xa5261da0 ^ 0x7a606b43));
            be.setGreen(msg.green & mask(-1562886416, 0xa5261da0 ^ 0xadad50e9));
        });
        // The packet is marked handled at once, even when the queued work later rejects it.
        context.setPacketHandled(true);
    }

}
