/*
 * On the end phase of each server level tick, scans the level's entities for a live item entity
 * whose stack matches Items.f_42730_, then searches a box reaching 1.1 blocks around it on each
 * axis for an item entity matching Items.f_42686_. A ritual completes only when that box also
 * holds at least one further entity that is neither of the two items nor a player. Completion
 * takes CONSUME_COUNT from each of the two stacks, applies m_146870_ to every extra entity in the
 * box, replaces the centre block, spawns an EXODUS_CODE_SINGULARITY item and plays particles and
 * sounds. No state is kept between ticks.
 */
package com.solrelix.events;

import com.solrelix.init.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix")
public class ExodusCodeSingularityRitual {

    /**
     * Amount passed to m_41774_ on both matched stacks, so the two inputs are always reduced by
     * the same count.
     */
    private static final int CONSUME_COUNT  = 1;

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Client ticks and the START phase are dropped, so the scan runs once per server level per
        // tick.
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) {
            return;
        }

        Level level = event.level;
        // The scan, area queries, block change and spawning all use ServerLevel methods, so other
        // Level types are skipped.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        for (Entity entity : serverLevel.m_8583_()) {
            if (!(entity instanceof ItemEntity fruitEntity)) {
                continue;
            }
            if (!fruitEntity.m_6084_()) {
                continue;
            }

            if (!fruitEntity.m_32055_().m_150930_(Items.f_42730_)) continue;

            double x = fruitEntity.m_20185_();
            double y = fruitEntity.m_20186_();
            double z = fruitEntity.m_20189_();

            // The box is 2.2 blocks wide on each axis and centred on the item; for an item at x =
            // 10.5 it spans x from 9.4 to 11.6. The same box is reused for both searches below.
            AABB pairScanBox = new AABB(
                x - 1.1, y - 1.1, z - 1.1,
                x + 1.1, y + 1.1, z + 1.1
            );

            List<ItemEntity> nearbyPairItems = serverLevel.m_6443_(
                ItemEntity.class,
                pairScanBox,
                e -> {
                    if (!(e.m_6084_() && e.m_32055_().m_150930_(Items.f_42686_))) return false;
                    return true;
                }
            );

            if (nearbyPairItems.isEmpty()) continue;

            // When several matching items are nearby, only the first one in the returned list is
            // used; the rest are left untouched.
            ItemEntity pairedItemEntity = nearbyPairItems.get(0);

            // Everything else alive in the box except players counts here, including further
            // copies of either input item, and all of it is removed once the ritual completes.
            List<Entity> clearZone = serverLevel.m_6443_(
                Entity.class,
                pairScanBox,
                e -> {
                    if (!e.m_6084_()) return false;
                    if (e == fruitEntity) return false;
                    if (e == pairedItemEntity) return false;
                    if (e instanceof Player) return false;
                    return true;
                }
            );

            // With no extra entity the pair is left intact and the loop moves on to the next
            // entity.
            if (clearZone.size() < 1) continue;

            // When the stack is left empty the entity gets m_146870_; otherwise the reduced stack
            // is written back with m_32045_.
            ItemStack fruitStack = fruitEntity.m_32055_();
            fruitStack.m_41774_(CONSUME_COUNT);
            if (fruitStack.m_41619_()) {
                fruitEntity.m_146870_();
            } else {
                fruitEntity.m_32045_(fruitStack);
            }

            // The paired item's stack gets the same reduction and the same write-back as the first
            // item.
            ItemStack pairedItemStack = pairedItemEntity.m_32055_();
            pairedItemStack.m_41774_(CONSUME_COUNT);
            if (pairedItemStack.m_41619_()) {
                pairedItemEntity.m_146870_();
            } else {
                pairedItemEntity.m_32045_(pairedItemStack);
            }

            clearZone.forEach(Entity::m_146870_);

            // The block position is read after the stack change, but x, y and z were captured
            // earlier, so the new item spawns where the first item was found.
            BlockPos centerPos = fruitEntity.m_20183_();
            serverLevel.m_46597_(centerPos, Blocks.f_50016_.m_49966_());

            ItemEntity singularityEssence = new ItemEntity(
                serverLevel, x, y, z,
                new ItemStack(ModItems.EXODUS_CODE_SINGULARITY.get())
            );
            // These settings are applied before m_7967_ adds the entity to the level, so it enters
            // the world already carrying them.
            singularityEssence.m_32010_(40);
            singularityEssence.m_20242_(true);
            singularityEssence.m_20334_(0, 0.01, 0);
            serverLevel.m_7967_(singularityEssence);

            // Four bursts share the same centre: single particles of two types, plus 50 particles
            // spread 0.5 and 30 particles spread 0.3.
            serverLevel.m_8767_(ParticleTypes.f_123812_, x, y, z, 1, 0, 0, 0, 0);
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y, z, 50, 0.5, 0.5, 0.5, 0.8);
            serverLevel.m_8767_(ParticleTypes.f_235898_, x, y, z, 30, 0.3, 0.3, 0.3, 0.1);
            serverLevel.m_8767_(ParticleTypes.f_235902_, x, y, z, 1, 0, 0, 0, 0);

            // Four sounds play at the centre block with a null first argument; their pitches rise
            // from 0.1 to 2.0.
            serverLevel.m_5594_(null, centerPos, SoundEvents.f_11860_, SoundSource.BLOCKS, 1.0f, 0.1f);
            serverLevel.m_5594_(null, centerPos, SoundEvents.f_11900_, SoundSource.BLOCKS, 1.0f, 0.5f);
            serverLevel.m_5594_(null, centerPos, SoundEvents.f_215771_, SoundSource.BLOCKS, 1.5f, 0.8f);
            serverLevel.m_5594_(null, centerPos, SoundEvents.f_12019_, SoundSource.BLOCKS, 1.0f, 2.0f);

            // At most one ritual completes per tick.
            return;
        }
    }
}
