/*
 * Sets a furnace fuel's burn time from the "burnTime" special property of the
 * PropertyCorrectorBlockEntity that ShapeRegistry finds at the level and position held by
 * LevelContext. The event is left unchanged if the context is unset, no entity is found, the
 * property is absent, or its value is not an integer.
 */
package com.solrelix.events;

import com.solrelix.block.entity.PropertyCorrectorBlockEntity;

import com.solrelix.util.LevelContext;
import com.solrelix.util.ShapeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.furnace.FurnaceFuelBurnTimeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BurnTimeEventHandler {

    @SubscribeEvent
    public static void onBurnTime(FurnaceFuelBurnTimeEvent event) {
        Level level = LevelContext.getLevel();
        BlockPos pos = LevelContext.getPos();
        // Both context values must be set before fuel is checked, or the handler does nothing.
        if (level != null && pos != null) {
            PropertyCorrectorBlockEntity handler = ShapeRegistry.findAt(level, pos);

            if (handler == null) return;

            String burnTimeValue = handler.getSpecialProperties(event.getItemStack().m_41720_()).get("burnTime");

            if (burnTimeValue == null) return;

            try {
                // For example, "200" gives a burn time of 200, while "2.5" or "abc" throws and
                // keeps the default burn time.
                int burnTime = Integer.parseInt(burnTimeValue);
                event.setBurnTime(burnTime);
            } catch (NumberFormatException e) {
                // Invalid number; ignore silently
            }
        }
    }
}
