/*
 * Shared static registry of Crafting Configurator block entities, filled by register and
 * unregister and emptied by clear. Lookups walk that list and skip removed entries, entries from
 * other levels or inactive ones. findConfigurator also needs a complete structure. It resolves a
 * crafting position from a block position, a player or a grid and returns the first configurator
 * whose zone box holds that block's centre. Grid positions are remembered weakly, so a later
 * lookup that knows only the grid reaches the same zone.
 */
package com.solrelix.util;

import com.solrelix.block.entity.CraftingConfiguratorBlockEntity;
import com.solrelix.recipe.DynamicConfiguratorRecipe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of the loaded Crafting Configurators and the crafting zones they govern.
 */
public final class ZoneManager {

    /**
     * Copy-on-write, so the loops here can run while other code registers or unregisters
     * configurators.
     */
    private static final List<CraftingConfiguratorBlockEntity> configurators = new CopyOnWriteArrayList<>();

    // Where each crafting grid was last seen, so a lookup that only has the grid can find its zone.
    private static final Map<Container, BlockPos> gridPositions = Collections.synchronizedMap(new WeakHashMap<>());

    private ZoneManager() {
    }

    public static void register(CraftingConfiguratorBlockEntity be) {
        // Registering the same block entity twice keeps one entry.
        if (!configurators.contains(be)) {
            configurators.add(be);
        }
    }

    public static void unregister(CraftingConfiguratorBlockEntity be) {
        configurators.remove(be);
    }

    /**
     * Empties both the configurator list and the remembered grid positions.
     */
    public static void clear() {
        configurators.clear();
        gridPositions.clear();
    }

    /**
     * Another configurator counts only if it is in the same level, not removed and active; its
     * structure need not be complete. A configurator without a zone box or level overlaps nothing.
     */
    public static boolean doesZoneOverlap(CraftingConfiguratorBlockEntity be) {
        AABB zone = be.getQuantumZoneBox();
        if (zone == null || be.m_58904_() == null) {
            return false;
        }
        for (CraftingConfiguratorBlockEntity other : configurators) {
            if (other == be || other.m_58901_() || other.m_58904_() != be.m_58904_() || !other.isActive()) {
                continue;
            }
            AABB otherZone = other.getQuantumZoneBox();
            // The boxes must intersect, not only touch, to count as an overlap.
            if (otherZone != null && zone.m_82381_(otherZone)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The active, complete configurator of {@code level} whose zone holds the crafting position:
     * {@code pos}, else the player's position, else where {@code container} was last seen.
     */
    @Nullable
    public static CraftingConfiguratorBlockEntity findConfigurator(Level level, @Nullable BlockPos pos,
                                                                   @Nullable Player player, @Nullable Container container) {
        if (level == null) {
            return null;
        }
        // An explicit position wins over the player's position.
        if (pos == null && player != null) {
            pos = player.m_20183_();
        }
        // When a position is known it is stored for the grid. When none is known, the grid's last
        // stored position is used; an unseen grid gives null.
        if (container != null) {
            if (pos != null) {
                gridPositions.put(container, pos);
            } else {
                pos = gridPositions.get(container);
            }
        }
        if (pos == null) {
            return null;
        }
        for (CraftingConfiguratorBlockEntity be : configurators) {
            // Unlike doesZoneOverlap, this also skips configurators whose structure is incomplete.
            if (be.m_58901_() || be.m_58904_() != level || !be.isActive() || !be.isStructureComplete()) {
                continue;
            }
            AABB zone = be.getQuantumZoneBox();
            // Tests the block's centre: pos (3, 64, -2) is tested at (3.5, 64.5, -1.5). When zones
            // overlap, the earliest registered one wins.
            if (zone != null && zone.m_82393_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)) {
                return be;
            }
        }
        return null;
    }

    /**
     * True when any registered configurator, in any level, is not removed, active and complete.
     */
    public static boolean hasActiveZone() {
        for (CraftingConfiguratorBlockEntity be : configurators) {
            if (!be.m_58901_() && be.isActive() && be.isStructureComplete()) {
                return true;
            }
        }
        return false;
    }

    /** One recipe per registered configurator and target item that has no vanilla recipe. */
    public static List<DynamicConfiguratorRecipe> getDynamicRecipes() {
        List<DynamicConfiguratorRecipe> recipes = new ArrayList<>();
        for (CraftingConfiguratorBlockEntity be : configurators) {
            // Only server-side configurators yield recipes.
            if (be.m_58901_() || be.m_58904_().f_46443_) {
                continue;
            }
            // Each unbacked target gives its own recipe, so two configurators that both list an
            // item give two recipes for it.
            for (Item target : be.getUnbackedTargets()) {
                recipes.add(new DynamicConfiguratorRecipe(be, target));
            }
        }
        return recipes;
    }
}
