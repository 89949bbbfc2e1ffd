/*
 * Sets one numeric override on a PropertyCorrectorBlockEntity. The packet names only the
 * corrector, the OverrideType and a float value. The server takes the target item from the
 * corrector's own inventory slot 1, not from the client. handle rejects non-finite values, and the
 * switch then passes the value to the matching setter. For block properties it first obtains the
 * block from the BlockItem, and where the setter takes an int it truncates the value.
 */
package com.solrelix.network;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public class SetPropertyOverridePacket {
    private final BlockPos correctorPos;
    private final OverrideType type;
    private final float value;

    public SetPropertyOverridePacket(BlockPos correctorPos, OverrideType type, float value) {
        this.correctorPos = correctorPos;
        this.type = type;
        this.value = value;
    }

    public static void encode(SetPropertyOverridePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.correctorPos);
        buf.m_130068_(msg.type);
        buf.writeFloat(msg.value);
    }

    public static SetPropertyOverridePacket decode(FriendlyByteBuf buf) {
        // Reads the fields in encode order: position, enum constant, then float.
        return new SetPropertyOverridePacket(buf.m_130135_(), buf.m_130066_(OverrideType.class), buf.readFloat());
    }

    public static void handle(SetPropertyOverridePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            var player = ctx.getSender();
            if (player == null) return;
            if (!ModMessages.inReach(player, msg.correctorPos)) return;
            BlockEntity blockEntity = player.m_9236_().m_7702_(msg.correctorPos);
            if (!(blockEntity instanceof PropertyCorrectorBlockEntity corrector)) return;
            // The target comes from slot 1 of the corrector's inventory, so a client can only
            // affect the item that the machine holds.
            var targetStack = corrector.getInventory().getStackInSlot(1);
            // Returns when the slot's stack fails this check, leaving no item to override.
            if (targetStack.m_41619_()) return;
            // NaN and both infinities are rejected before any cast. Otherwise a cast to int would
            // turn NaN into 0 and +Infinity into Integer.MAX_VALUE.
            if (Float.isNaN(msg.value) || Float.isInfinite(msg.value)) return;
            var item = targetStack.m_41720_();
            switch (msg.type) {
                // The block-property cases apply only when the slot holds a BlockItem, and they
                // pass the value that BlockItem yields. Any other item makes them a no-op.
                case HARDNESS -> { if (item instanceof BlockItem bi) corrector.setHardnessOverride(bi.m_40614_(), msg.value); }
                case RESISTANCE -> { if (item instanceof BlockItem bi) corrector.setResistanceOverride(bi.m_40614_(), msg.value); }
                // The cast truncates toward zero, so 7.9 becomes 7 and -2.7 becomes -2.
                case FLAMMABILITY -> { if (item instanceof BlockItem bi) corrector.setFlammabilityOverride(bi.m_40614_(), (int) msg.value); }
                case FIRESPEED -> { if (item instanceof BlockItem bi) corrector.setFirespeedOverride(bi.m_40614_(), (int) msg.value); }
                case FRICTION -> { if (item instanceof BlockItem bi) corrector.setFrictionOverride(bi.m_40614_(), msg.value); }
                case LIGHT -> { if (item instanceof BlockItem bi) corrector.setLightOverride(bi.m_40614_(), (int) msg.value); }
                // The item-property cases take the slot's item as it is, with no BlockItem
                // requirement.
                case ATTACK_DAMAGE -> corrector.setAttackDamageOverride(item, msg.value);
                case ATTACK_SPEED -> corrector.setAttackSpeedOverride(item, msg.value);
                case ATTACK_KNOCKBACK -> corrector.setAttackKnockbackOverride(item, msg.value);
                case ENTITY_REACH -> corrector.setEntityReachOverride(item, msg.value);
                case BLOCK_REACH -> corrector.setBlockReachOverride(item, msg.value);
                case DIGSPEED -> corrector.setDigSpeedOverride(item, msg.value);
                case ARMOR -> corrector.setArmorOverride(item, msg.value);
                case ARMOR_TOUGHNESS -> corrector.setArmorToughnessOverride(item, msg.value);
                case KNOCKBACK_RESISTANCE -> corrector.setKnockbackResistanceOverride(item, msg.value);
            }
        });
        ctx.setPacketHandled(true);
    }
}
