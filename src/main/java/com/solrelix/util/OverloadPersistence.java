/*
 * Moves a multiblock master's overload count from its block entity onto its dropped item and back
 * when placed. attachOverload writes the count into the drops' NBT as "OverloadCount".
 * getStoredOverload reads it back, with 0 when absent. restoreOverload gives that value to the new
 * master block entity on the server.
 */
package com.solrelix.util;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Carries a machine's overload count on its dropped item, so breaking it does not clear the overloads.
 */
public final class OverloadPersistence {
    private static final String OVERLOAD_TAG = "OverloadCount";

    private OverloadPersistence() {
    }

    public static List<ItemStack> attachOverload(List<ItemStack> drops, LootParams.Builder params, Item selfItem) {
        // Null when the loot context carries no block entity, which leaves the drops untouched.
        BlockEntity be = params.m_287159_(LootContextParams.f_81462_);
        // A count of 0 adds no tag, so drops of machines that were never overloaded stay plain.
        if (be instanceof IMultiblockMaster master && master.getOverloadCount() > 0) {
            for (ItemStack stack : drops) {
                // Only stacks of the block's own item are tagged; other drops are left as they
                // are.
                if (stack.m_150930_(selfItem)) {
                    // Creates the stack's tag when it has none.
                    stack.m_41784_().m_128405_(OVERLOAD_TAG, master.getOverloadCount());
                }
            }
        }
        // Returns the same list it was given, after changing its stacks in place.
        return drops;
    }

    public static void restoreOverload(Level level, BlockPos pos, ItemStack stack) {
        // Only the server side applies the count.
        if (level.f_46443_) return;
        int overloads = getStoredOverload(stack);
        BlockEntity be = level.m_7702_(pos);
        // A stored count of 0, or no master block entity at the position, leaves the block entity
        // unchanged.
        if (overloads > 0 && be instanceof IMultiblockMaster master) {
            master.setOverloadCount(overloads);
            // Marks the block entity changed so the restored count is saved.
            be.m_6596_();
        }
    }

    public static int getStoredOverload(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // No tag, or a tag without the key, reads as 0; a stack tagged with 3 restores 3
        // overloads.
        return tag != null ? tag.m_128451_(OVERLOAD_TAG) : 0;
    }
}
