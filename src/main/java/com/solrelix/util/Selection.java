/*
 * Holds an immutable snapshot of selection parts and answers point and box queries against them.
 * The constructor copies the parts and, in one pass, builds the flat box list, the folded bounds
 * and the summed volume, so the getters only return stored fields. containsPos and intersects test
 * the bounds first and return false early when it is null or misses. They then walk the parts in
 * list order, and findPart walks the same order, returning the first part that contains the
 * position.
 */
package com.solrelix.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mod.locator.ConfigurableItem;
import mod.locator.ConfigurableItem.SelectionPart;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of an item's selection. parts lists the typed sub-selections; the flat boxes,
 * bounds, and combined volume derive from it and are computed once on construction.
 */
public final class Selection {
    private final List<SelectionPart> parts;
    private final List<AABB> boxes;
    @Nullable
    private final AABB bounds;
    private final double totalVolume;

    /**
     * Package-private; SelectionUtil.getSelection builds one from a stack's parts.
     */
    Selection(List<SelectionPart> parts) {
        // List.copyOf keeps later changes to the caller's list out of this view and rejects null
        // elements.
        this.parts = List.copyOf(parts);
        List<AABB> flat = new ArrayList<>();
        AABB union = null;
        double volume = 0;
        for (SelectionPart part : parts) {
            flat.add(part.box());
            // The first box seeds union and each later box is combined into it with m_82367_. With
            // no parts, union stays null, which makes containsPos and intersects return false.
            union = (union == null) ? part.box() : union.m_82367_(part.box());
            volume += part.volume();
        }
        this.boxes = List.copyOf(flat);
        this.bounds = union;
        // A sum of zero or less is stored as 1, so getVolume never returns a value at or below
        // zero; parts reporting volumes 0 and 0 give 1.
        this.totalVolume = volume > 0 ? volume : 1;
    }

    public List<AABB> getBoxes() {
        return this.boxes;
    }

    @Nullable
    public AABB getBounds() {
        return this.bounds;
    }

    public double getVolume() {
        return this.totalVolume;
    }

    public boolean isEmpty() {
        return this.parts.isEmpty();
    }

    public boolean containsPos(BlockPos pos) {
        if (this.bounds == null) {
            return false;
        }
        // A cheap rejection against the combined bounds runs before the per-part contains checks.
        if (!this.bounds.m_82393_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_())) {
            return false;
        }
        for (SelectionPart part : this.parts) {
            if (part.contains(pos)) {
                return true;
            }
        }
        return false;
    }

    // A DEFAULT part counts on box overlap alone; other parts also need to contain the box's center.
    public boolean intersects(AABB box) {
        if (this.bounds != null) {
            if (!this.bounds.m_82381_(box)) {
                return false;
            }
            // The outer while(true) runs once: the inner loop returns true at the first qualifying
            // part, otherwise false once the parts run out.
            Iterator<SelectionPart> iterator = this.parts.iterator();
            while (true) {
                while (iterator.hasNext()) {
                    SelectionPart part = iterator.next();
                    if (part.box().m_82381_(box)) {
                        if (part.mode() == ConfigurableItem.ModeOption.DEFAULT) {
                            return true;
                        }
                        // The box center is turned into a BlockPos with m_274446_ and tested with
                        // the part's own contains.
                        if (part.contains(BlockPos.m_274446_(box.m_82399_()))) {
                            return true;
                        }
                    }
                }
                return false;
            }
        } else {
            return false;
        }
    }

    @Nullable
    public ConfigurableItem.SelectionPart findPart(BlockPos pos) {
        // Parts are scanned in list order, so where parts overlap the earliest one is returned;
        // null means no part contains pos.
        for (SelectionPart part : this.parts) {
            if (part.contains(pos)) {
                return part;
            }
        }
        return null;
    }
}
