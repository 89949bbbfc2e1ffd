package com.solrelix.events;

import core.ModRegistry.ModBusRegistrarD;

import java.nio.charset.StandardCharsets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "solrelix")
public class PearlStasisEventHandler {
    private static final int[] keys;
    private static final int lifetimeLimit;

    static {
        byte[] _kc = "".getBytes(StandardCharsets.ISO_8859_1);

        // Decode 4-byte chunks into integer keys
        int len = _kc.length / 4;
        keys = new int[len];
        int i = 0, j = 0;

        do {
            // Combine 4 bytes into big-endian integer
            int chunk = ((_kc[i] & 0xFF) << 24) |
                    ((_kc[i + 1] & 0xFF) << 16) |
                    ((_kc[i + 2] & 0xFF) << 8) |
                    (_kc[i + 3] & 0xFF);

            // XOR chunk with the key and store in keys[]
            chunk ^= 1355122234;
            keys[j] = chunk;
            i += 4;
        } while (++j < len);

        lifetimeLimit = decodeInt(0xC775FCF2, 0x4EC7286F);
    }

    @SubscribeEvent
    public static void onEnderPearlTeleport(EntityTeleportEvent.EnderPearl event) {
        if (!(event.getEntity() instanceof ServerPlayer player))
            return;

        ThrownEnderpearl pearl = event.getPearlEntity();
        if (pearl == null || pearl.f_19797_ < decodeInt(0xC775FCF3, 0x46841AD2))
            return;

        ModBusRegistrarD.pearlStasis.trigger(player);
    }

    // Looks up an integer from the decoded key table
    private static int decodeInt(int id, int salt) {
        return ((keys[id ^ 0xc775fcf3] ^ salt ^ id) - 36713 ^ 0xec67 ^ 0x2861) + 8267 + 12834 + 56214;
    }
}
