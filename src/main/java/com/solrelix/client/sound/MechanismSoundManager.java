package com.solrelix.client.sound;

import com.solrelix.util.IMechanismSoundSource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps at most one hum per block position, so a block entity that is ticked every tick does not
 * stack new sounds.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "solrelix", value = Dist.CLIENT)
public final class MechanismSoundManager {
    private MechanismSoundManager() {}

    private static final Map<BlockPos, GenericMechanismSoundInstance> ACTIVE_SOUNDS = new HashMap<>();

    public static <T extends BlockEntity & IMechanismSoundSource> void tick(T be) {
        // Clean up when BE is removed
        if (be.m_58901_()) {
            ACTIVE_SOUNDS.remove(be.m_58899_());
            return;
        }

        // BlockPos keys compare by coordinates, so the remove by the plain position above finds
        // the same entry.
        BlockPos pos = be.m_58899_().m_7949_();
        Minecraft mc = Minecraft.m_91087_();
        // Drop the sounds the engine has stopped, e.g. of removed block entities, which are not ticked again
        ACTIVE_SOUNDS.values().removeIf(sound -> !mc.m_91106_().m_120403_(sound));
        GenericMechanismSoundInstance existing = ACTIVE_SOUNDS.get(pos);
        boolean stillPlaying = existing != null && mc.m_91106_().m_120403_(existing);

        if (be.isActive() && be.isStructureComplete()) {
            // An instance that is still fading out counts as playing, so no second one starts.
            if (!stillPlaying) {
                GenericMechanismSoundInstance sound = new GenericMechanismSoundInstance(be);
                ACTIVE_SOUNDS.put(pos, sound);
                mc.m_91106_().m_120367_(sound);
            }
        } else {
            // The sound instance fades itself out;
            // just remove it from the map once the engine has stopped it.
            if (!stillPlaying) {
                ACTIVE_SOUNDS.remove(pos);
            }
        }
    }

    // Leaving the world releases the sounds, their block entities and the old client world
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE_SOUNDS.clear();
    }
}
