/*
 * Client-only hum for a block entity that is both a BlockEntity and an IMechanismSoundSource,
 * placed at its block. Each tick it stops once the block entity is removed. Otherwise it lowers
 * f_119573_ while the source is inactive or its structure is incomplete, and moves it through
 * Mth.m_14179_ while the source runs.
 */
package com.solrelix.client.sound;

import com.solrelix.init.ModSounds;
import com.solrelix.util.IMechanismSoundSource;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class GenericMechanismSoundInstance extends AbstractTickableSoundInstance {

    private final BlockEntity blockEntity;
    private final IMechanismSoundSource source;

    public <T extends BlockEntity & IMechanismSoundSource> GenericMechanismSoundInstance(T blockEntity) {
        super(ModSounds.MECHANISMS_HUM.get(), SoundSource.BLOCKS, SoundInstance.m_235150_());
        this.blockEntity = blockEntity;
        this.source = blockEntity;
        // The 0.5 offsets put the point in the middle of the block cell rather than at its corner.
        this.f_119575_ = blockEntity.m_58899_().m_123341_() + 0.5f;
        this.f_119576_ = blockEntity.m_58899_().m_123342_() + 0.5f;
        this.f_119577_ = blockEntity.m_58899_().m_123343_() + 0.5f;
        this.f_119578_ = true;
        this.f_119579_ = 0;
        this.f_119573_ = 0.2f;
    }

    @Override
    public void m_7788_() {
        // Stop if BE is removed
        if (blockEntity.m_58901_()) {
            this.m_119609_();
            return;
        }

        boolean isRunning = source.isActive() && source.isStructureComplete();

        if (!isRunning) {
            // Fade out linearly and stop once silent
            f_119573_ -= 0.05f;
            // From the starting 0.2 this takes about four ticks, and from 0.6 about twelve; the <=
            // test matters because repeated float subtraction rarely lands exactly on zero.
            if (f_119573_ <= 0.0f) {
                this.m_119609_();
            }
        } else {
            // Fade in smoothly
            f_119573_ = Mth.m_14179_(0.1f, f_119573_, 0.6f);
        }
    }
}
