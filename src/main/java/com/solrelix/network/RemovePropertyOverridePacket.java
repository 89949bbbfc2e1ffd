/*
 * Asks the server to drop one override, chosen by an OverrideType, from the
 * PropertyCorrectorBlockEntity at correctorPos for the block or item named by targetId. The wire
 * order is position, id, then the enum constant, and decode reads them back in that order. handle
 * resolves the same id in both the block registry and the item registry. The switch then decides
 * which of the two the matching remove call receives: the first six cases take the block and the
 * other nine take the item.
 */
package com.solrelix.network;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class RemovePropertyOverridePacket {
    private final BlockPos correctorPos;
    private final ResourceLocation targetId;
    private final OverrideType type;

    public RemovePropertyOverridePacket(BlockPos correctorPos, ResourceLocation targetId, OverrideType type) {
        this.correctorPos = correctorPos;
        this.targetId = targetId;
        this.type = type;
    }

    public static void encode(RemovePropertyOverridePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.correctorPos);
        buf.m_130085_(msg.targetId);
        // Written last, so decode must read it last.
        buf.m_130068_(msg.type);
    }

    public static RemovePropertyOverridePacket decode(FriendlyByteBuf buf) {
        return new RemovePropertyOverridePacket(buf.m_130135_(), buf.m_130281_(), buf.m_130066_(OverrideType.class));
    }

    public static void handle(RemovePropertyOverridePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            var player = ctx.getSender();
            if (player == null) return;
            // Rejects a sender who is farther away than inReach allows, before any world access.
            if (!ModMessages.inReach(player, msg.correctorPos)) return;
            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.correctorPos);
            if (!(blockEntity instanceof PropertyCorrectorBlockEntity corrector)) return;
            // Both lookups run for every packet, and each case below uses only one of them.
            var block = ForgeRegistries.BLOCKS.getValue(msg.targetId);
            var item = ForgeRegistries.ITEMS.getValue(msg.targetId);
            // For example, type ARMOR with an id that names no item leaves item null, so the ARMOR
            // branch skips its call. A HARDNESS packet ignores item entirely and needs only block.
            switch (msg.type) {
                case HARDNESS -> { if (block != null) corrector.removeHardnessOverride(block); }
                case RESISTANCE -> { if (block != null) corrector.removeResistanceOverride(block); }
                case FLAMMABILITY -> { if (block != null) corrector.removeFlammabilityOverride(block); }
                case FIRESPEED -> { if (block != null) corrector.removeFirespeedOverride(block); }
                case FRICTION -> { if (block != null) corrector.removeFrictionOverride(block); }
                case LIGHT -> { if (block != null) corrector.removeLightOverride(block); }
                case ATTACK_DAMAGE -> { if (item != null) corrector.removeAttackDamageOverride(item); }
                case ATTACK_SPEED -> { if (item != null) corrector.removeAttackSpeedOverride(item); }
                case ATTACK_KNOCKBACK -> { if (item != null) corrector.removeAttackKnockbackOverride(item); }
                case ENTITY_REACH -> corrector.removeEntityReachOverride(item);
                case BLOCK_REACH -> corrector.removeBlockReachOverride(item);
                case DIGSPEED -> corrector.removeDigSpeedOverride(item);
                case ARMOR -> { if (item != null) corrector.removeArmorOverride(item); }
                case ARMOR_TOUGHNESS -> { if (item != null) corrector.removeArmorToughnessOverride(item); }
                case KNOCKBACK_RESISTANCE -> { if (item != null) corrector.removeKnockbackResistanceOverride(item); }
            }
        });
        ctx.setPacketHandled(true);
    }
}
