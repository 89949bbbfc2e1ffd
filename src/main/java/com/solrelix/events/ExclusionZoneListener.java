package com.solrelix.events;

import com.solrelix.init.ModCriteriaTriggers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix")
public class ExclusionZoneListener {

    // highest value recorded for each player while riding a boat
    private static final Map<UUID, Float> boatFallDistances = new HashMap<>();
    private static final float FALL_DISTANCE_THRESHOLD = 23.0f;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Check if the player is in a boat
        if (player.m_20202_() instanceof Boat boat) {
            float currentFallDistance = boat.f_19789_;
            float storedFallDistance = boatFallDistances.getOrDefault(player.m_20148_(), 0f); // Get the stored value for this player

            if (currentFallDistance > storedFallDistance) {
                // If the current value is greater than the stored one, update it
                boatFallDistances.put(player.m_20148_(), currentFallDistance);

            } else if (currentFallDistance < storedFallDistance) {
                // The value dropped: fire if the stored one reached the threshold, then reset
                if (storedFallDistance >= FALL_DISTANCE_THRESHOLD)
                    ModCriteriaTriggers.EXCLUSION_ZONE.trigger(player);

                boatFallDistances.remove(player.m_20148_());
            }

        } else {
            // Not in a boat: forget the stored value
            boatFallDistances.remove(player.m_20148_());
        }

    }
}
