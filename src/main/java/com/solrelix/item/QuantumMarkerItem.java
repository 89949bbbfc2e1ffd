/*
 * Stores two block positions, PointA and PointB, in an item stack's tag and hands them back
 * through getPointA and getPointB. Using the item on a block records PointA and drops PointB, or
 * records PointB when m_6144_ is true. Using it in the air with m_6144_ true removes both keys.
 * Each write first passes blockIfLocked, which refuses the player unless the entry named
 * EXCLUSION_ZONE is found on the server and the player's progress on it reports true.
 */
package com.solrelix.item;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class QuantumMarkerItem extends Item {

    /**
     * Looked up in blockIfLocked; if nothing is registered under this id, adv is null and every
     * checked use is refused.
     */
    private static final ResourceLocation EXCLUSION_ZONE = new ResourceLocation("solrelix", "exclusion_zone");

    public QuantumMarkerItem(Properties properties) {
        super(properties);
    }

    /** Returns true if the player cannot use this item (operation was blocked). */
    private boolean blockIfLocked(Player player, Level level) {
        // When f_46443_ is true the check is skipped and false returned, so only the side where it
        // is false ever refuses a use.
        if (level.f_46443_) return false;
        // Players that are not ServerPlayer fall through and are never blocked.
        if (player instanceof ServerPlayer serverPlayer) {
            var adv = serverPlayer.m_20194_().m_129889_().m_136041_(EXCLUSION_ZONE);
            // A missing entry and an entry not completed are treated alike: both make unlocked
            // false.
            boolean unlocked = adv != null && serverPlayer.m_8960_().m_135996_(adv).m_8193_();
            if (!unlocked) {
                player.m_5661_(
                    Component.m_237115_("message.solrelix.quantum_marker_unknown"),
                    true
                );
                return true;
            }
        }
        return false;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // With no player there is no one to gate or message, so the use is passed on without
        // touching the stack.
        if (player == null) return InteractionResult.PASS;

        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();

        // A blocked use ends here with a result built from f_46443_, so neither tag key is
        // written.
        if (blockIfLocked(player, level)) return InteractionResult.m_19078_(level.f_46443_);

        if (!level.f_46443_) {
            ItemStack stack = context.m_43722_();
            CompoundTag tag = stack.m_41784_();
            boolean isShift = player.m_6144_();

            if (isShift) {
                // The position is stored as the value of m_121878_, which getPointB turns back
                // with BlockPos.m_122022_; the two calls must stay paired.
                tag.m_128356_("PointB", pos.m_121878_());

                player.m_5661_(
                        Component.m_237110_("message.solrelix.quantum_marker_b",
                                new Object[]{ pos.m_123344_() }).m_130940_(ChatFormatting.GREEN),
                        true);
            } else {
                tag.m_128356_("PointA", pos.m_121878_());
                // A new PointA discards any old PointB. Example: A at (0,64,0), shift-use at
                // (10,64,10) sets B, then a plain use at (5,64,5) sets A again and removes B, so
                // getPointB returns null until the next shift-use.
                tag.m_128473_("PointB");

                player.m_5661_(
                        Component.m_237110_("message.solrelix.quantum_marker_a",
                                new Object[]{ pos.m_123344_() }).m_130940_(ChatFormatting.GREEN),
                        true);
            }

            player.m_150109_().m_6596_();
        }

        // Returned whenever the use was not blocked, including on the side where f_46443_ is true
        // and nothing was written.
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Only the side where f_46443_ is false handles a use with m_6144_ true; every other case
        // falls through to m_19098_.
        if (!level.f_46443_ && player.m_6144_()) {
            // A refused reset returns the same m_19090_ holder as a finished one.
            if (blockIfLocked(player, level)) return InteractionResultHolder.m_19090_(stack);

            CompoundTag tag = stack.m_41783_();
            // A stack that never had a tag has nothing to clear, so no message is sent.
            if (tag != null) {
                tag.m_128473_("PointA");
                tag.m_128473_("PointB");

                player.m_5661_(
                        Component.m_237115_("message.solrelix.quantum_marker_reset")
                                .m_130940_(ChatFormatting.RED), true);

                player.m_150109_().m_6596_();
            }

            return InteractionResultHolder.m_19090_(stack);
        }
        
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Returns null when the stack has no tag or no PointA, for example a fresh marker, so callers
     * must check for null.
     */
    public static BlockPos getPointA(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("PointA")) {
            return BlockPos.m_122022_(tag.m_128454_("PointA"));
        }
        return null;
    }

    public static BlockPos getPointB(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("PointB")) {
            return BlockPos.m_122022_(tag.m_128454_("PointB"));
        }
        return null;
    }
}
