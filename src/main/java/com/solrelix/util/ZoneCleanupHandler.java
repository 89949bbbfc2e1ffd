/*
 * Resets shared mod state when a server stops and, on the client, when the local player logs out,
 * so shapes, zones, explosion state and teleport guards do not carry over into the next world.
 * Both events call the same clearAll.
 */
package com.solrelix.util;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Clears all shape/area/zone registries on server stop and client logout.
 */
@Mod.EventBusSubscriber(modid = "solrelix")
public final class ZoneCleanupHandler {

    private ZoneCleanupHandler() {
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clearAll();
    }

    /**
     * The four resets run in a fixed order, and each targets separate static state.
     */
    private static void clearAll() {
        ShapeRegistry.clear();
        ZoneManager.clear();
        OverloadExplosionManager.reset();
        WormholeTeleportGuard.clear();
    }

    /**
     * This class is registered only for Dist.CLIENT, so its client-only logout event is subscribed
     * only on the client.
     */
    @Mod.EventBusSubscriber(modid = "solrelix", value = Dist.CLIENT)
    public static final class Client {
        private Client() {
        }

        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            clearAll();
        }
    }
}
