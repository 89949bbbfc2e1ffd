/*
 * Handles a client's choice of a wormhole portal point on a gravity controller, using a Tunnel Key
 * in the controller's key slot to carry the first side over to a second controller. On the server
 * thread it checks reach, the tunneling module, the advancement and the key. It then clamps the
 * local point into the controller's quantum zone and turns it into a world position. The first
 * pick stores side A on the key, and picking the same controller again moves side A. Picking a
 * different controller links both controllers to each other and clears the key.
 */
package com.solrelix.network;

import com.solrelix.block.entity.GravityControllerBlockEntity;
import com.solrelix.init.ModItems;
import com.solrelix.item.TunnelKeyItem;

import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: records one wormhole portal point from a local position
 * within the controller's quantum zone. The zone is read server-side and the
 * local position is clamped into it.
 */
public class SetWormholePointPacket {
    /**
     * Position of the controller being configured; the handler reads its block entity from the
     * sender's level at this position.
     */
    private final BlockPos controllerPos;
    /**
     * Offsets inside the quantum zone as sent by the client; they may be out of range and are
     * clamped in handle.
     */
    private final int localX;
    private final int localY;
    private final int localZ;

    public SetWormholePointPacket(BlockPos controllerPos, int localX, int localY, int localZ) {
        this.controllerPos = controllerPos;
        this.localX = localX;
        this.localY = localY;
        this.localZ = localZ;
    }

    public static void encode(SetWormholePointPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.controllerPos);
        buf.writeInt(msg.localX);
        buf.writeInt(msg.localY);
        buf.writeInt(msg.localZ);
    }

    public static SetWormholePointPacket decode(FriendlyByteBuf buf) {
        return new SetWormholePointPacket(buf.m_130135_(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    /**
     * True only when the advancement exists on the server and the player has completed it; a
     * missing advancement counts as locked.
     */
    private static boolean hasUnlockedTunneling(ServerPlayer player) {
        Advancement advancement = player.m_20194_().m_129889_()
                .m_136041_(new ResourceLocation("solrelix", "suspended_transit"));
        if (advancement == null) {
            return false;
        }
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    public static void handle(SetWormholePointPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            if (!ModMessages.inReach(player, msg.controllerPos)) return;
            BlockEntity be = player.m_9236_().m_7702_(msg.controllerPos);
            if (!(be instanceof GravityControllerBlockEntity controller)) return;
            if (!controller.hasModule(ModItems.MODULE_TUNNELING.get())) return;
            // the link is gated on the advancement server-side as well
            if (!hasUnlockedTunneling(player)) {
                player.m_5661_(Component.m_237115_("message.solrelix.wormhole_locked"), true);
                return;
            }
            ItemStack keyStack = controller.getInventory().getStackInSlot(GravityControllerBlockEntity.SLOT_TUNNEL_KEY);
            if (keyStack.m_41619_() || !(keyStack.m_41720_() instanceof TunnelKeyItem)) return;

            // validate the quantum-zone marker server-side
            AABB zone = controller.getQuantumZoneBox();
            if (zone == null) {
                player.m_5661_(
                        Component.m_237115_("message.solrelix.wormhole_need_marker"), true);
                return;
            }
            // Each zone side is truncated to whole blocks and kept at least 1, so the clamp below
            // always has a valid range of 0 to size-1. For a zone 5 blocks wide starting at x=100,
            // a localX of 7 clamps to 4 and a localX of -2 clamps to 0, giving portal x values of
            // 104 and 100.
            int sizeX = Math.max(1, (int) zone.m_82362_());
            int sizeY = Math.max(1, (int) zone.m_82376_());
            int sizeZ = Math.max(1, (int) zone.m_82385_());
            int lx = Math.max(0, Math.min(sizeX - 1, msg.localX));
            int ly = Math.max(0, Math.min(sizeY - 1, msg.localY));
            int lz = Math.max(0, Math.min(sizeZ - 1, msg.localZ));
            // absolute position, not an offset within the zone
            BlockPos portalPos = new BlockPos((int) zone.f_82288_ + lx, (int) zone.f_82289_ + ly, (int) zone.f_82290_ + lz);

            ServerLevel level = (ServerLevel) player.m_9236_();
            // The controller's portal position is stored before any branch, so it is kept even
            // when a later check returns early.
            controller.setWormholeLocalPos(portalPos);
            BlockPos existingControllerPos = TunnelKeyItem.getControllerPos(keyStack);
            String thisDimId = level.m_46472_().m_135782_().toString();
            // A key with no controller position is blank, so this pick becomes side A.
            if (existingControllerPos == null) {
                // side A
                TunnelKeyItem.setSideA(keyStack, msg.controllerPos, thisDimId, portalPos);
                controller.clearWormholeLink();
                player.m_5661_(
                        Component.m_237115_("message.solrelix.wormhole_point_a_set"), true);
                return;
            }
            // re-picking the SAME machine moves side A; only a DIFFERENT
            // machine completes the link
            String existingDimId = TunnelKeyItem.getControllerDim(keyStack);
            // Both position and dimension must match; the same coordinates in another dimension
            // count as a different machine.
            boolean sameMachine = existingControllerPos.equals(msg.controllerPos)
                    && existingDimId != null && existingDimId.equals(thisDimId);
            if (sameMachine) {
                TunnelKeyItem.setSideA(keyStack, msg.controllerPos, thisDimId, portalPos);
                controller.clearWormholeLink();
                player.m_5661_(
                        Component.m_237115_("message.solrelix.wormhole_point_a_updated"), true);
                return;
            }
            // side B -- look up side A's dimension, which may not exist
            ServerLevel otherLevel = existingDimId != null
                    ? player.m_20194_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                            new ResourceLocation(existingDimId)))
                    : null;
            // If side A's dimension id is missing or its level is not loaded, the request is
            // dropped without a message and the key keeps side A.
            if (otherLevel == null) {
                return;
            }
            BlockEntity otherBe = otherLevel.m_7702_(existingControllerPos);
            if (!(otherBe instanceof GravityControllerBlockEntity otherController)
                    || !otherController.hasModule(ModItems.MODULE_TUNNELING.get())) {
                player.m_5661_(
                        Component.m_237115_("message.solrelix.wormhole_partner_missing"), true);
                // The key is cleared so the next pick starts a new side A.
                TunnelKeyItem.clear(keyStack);
                return;
            }
            BlockPos aPortalPos = TunnelKeyItem.getPortalPos(keyStack);
            if (aPortalPos == null) {
                return;
            }
            // Each controller is linked to the other's portal point, dimension and controller
            // position, so the link works in both directions.
            otherController.linkWormhole(portalPos, level.m_46472_(), msg.controllerPos);
            controller.linkWormhole(aPortalPos, otherLevel.m_46472_(), existingControllerPos);
            TunnelKeyItem.clear(keyStack);
            player.m_5661_(
                    Component.m_237115_("message.solrelix.wormhole_linked"), true);
        });
        ctx.setPacketHandled(true);
    }
}
