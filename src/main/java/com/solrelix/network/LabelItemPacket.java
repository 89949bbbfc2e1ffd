/*
 * Carries a block position and a label name from client to server, then applies that name as a
 * label on the item in slot 1 of the block entity there. encode writes the position and then the
 * name, and decode reads them back in that same order. handle defers the work to the server's main
 * thread. That work checks the sender and the block entity, then calls setItemLabel with the item
 * in slot 1 and the name turned into a component by ComponentUtil.
 */
package com.solrelix.network;

import java.util.function.Supplier;

import app.blockentity.BlockEntityWithLinks;
import app.util.ComponentUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * 客户端 -> 服务端：为目标方块实体中的物品设置标签名。
 */
public class LabelItemPacket {

    /** 目标方块实体的世界坐标。 */
    private final BlockPos pos;

    /** 新标签名。 */
    private final String name;

    /** 编码后的常量表，由 decodeConstant 解出字符串长度上限。 */
    private static final int[] CONSTANT_TABLE;

    static {
        try {
            CONSTANT_TABLE = new int[2];
            int index = 0;
            int offset = 0;
            byte[] bytes = "".getBytes("ISO-8859-1");
            do {
                int word = (bytes[offset] & 0xff) << 24
                        | ((bytes[offset + 1] & 0xff) << 16 | ((bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff));
                CONSTANT_TABLE[index] = word ^ 0x60e5e195;
                index++;
                offset += 4;
            } while (offset < bytes.length);
        } catch (Throwable thrown) {
            // The getBytes call can throw the checked UnsupportedEncodingException, and rethrow
            // lets that leave the static initializer without a declared or wrapped checked type.
            throw rethrow(thrown);
        }
    }

    // ───────────────────── 构造器 ─────────────────────

    public LabelItemPacket(BlockPos pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    // ───────────────────── 静态 codec / handler ─────────────────────

    public static void encode(LabelItemPacket packet, FriendlyByteBuf buf) {
        buf.m_130064_(packet.pos);                          // 先写 pos
        // The name is written after the position, bounded by a length obtained from
        // decodeConstant, so the reader must consume the position first.
        buf.m_130072_(packet.name, decodeConstant(-2140010648, 0x7fd546d ^ 0xe95d7e7a));
    }

    public static LabelItemPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        // Reads fields in the order encode wrote them: the position first, then the length-bounded
        // name.
        return new LabelItemPacket(pos, buf.m_130136_(decodeConstant(-2140010647, 0xd4ac85fe ^ 0x8a00338a)));
    }

    /**
     * Packet handler：把 name 作为标签应用到目标方块实体槽位 1 中的物品上。
     */
    public static void handle(LabelItemPacket packet, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // Forge runs enqueued work on the main server thread, so world and block entity access
        // below happens there rather than on the network thread.
        context.enqueueWork(new Runnable() {
            @Override
            public void run() {
                ServerPlayer sender = context.getSender();
                // A null sender means there is no server-side player to act for, so the packet is
                // ignored.
                if (sender == null) return;
                if (!ModMessages.inReach(sender, packet.pos)) return;
                BlockEntity be = sender.m_9236_().m_7702_(packet.pos);
                if (be instanceof BlockEntityWithLinks linksBe) {
                    // Only slot 1 of the block entity's item handler is consulted, and the label
                    // is tied to that stack's item rather than to the stack itself.
                    ItemStack stack = linksBe.getItemHandler().getStackInSlot(1);
                    // An empty slot leaves the block entity unchanged, so no label is recorded
                    // against an empty item.
                    if (stack.m_41619_()) return;
                    linksBe.setItemLabel(stack.m_41720_(), ComponentUtil.toComponent(packet.name));
                }
            }
        });
        // The packet is marked handled as soon as the work is queued, whatever the queued checks
        // later decide.
        context.setPacketHandled(true);
    }

    private static int decodeConstant(int key, int salt) {
        return ((CONSTANT_TABLE[key ^ 0x80720768] ^ salt ^ key) + 38963 - 20748 - 49367 - 44635 + 14162 ^ 0xae8d) - 44748 - 48715;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
