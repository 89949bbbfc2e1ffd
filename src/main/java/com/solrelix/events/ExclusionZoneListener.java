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
    private static final Map<UUID, Float> boatSpeeds = new HashMap<>();
    private static final float speedThreshold = 23.0f;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Check if the player is in a boat
        if (player.m_20202_() instanceof Boat boat) {
            float currentSpeed = boat.f_19789_;
            float storedSpeed = boatSpeeds.getOrDefault(player.m_20148_(), 0f); // Get the stored value for this player

            if (currentSpeed > storedSpeed) {
                // If the current value is greater than the stored one, update it
                boatSpeeds.put(player.m_20148_(), currentSpeed);

            } else if (currentSpeed < storedSpeed) {
                // The value dropped: fire if the stored one reached the threshold, then reset
                if (storedSpeed >= speedThreshold)
                    ModCriteriaTriggers.EXCLUSION_ZONE.trigger(player);

                boatSpeeds.remove(player.m_20148_());
            }

        } else {
            // Not in a boat: forget the stored value
            boatSpeeds.remove(player.m_20148_());
        }

    }
}
