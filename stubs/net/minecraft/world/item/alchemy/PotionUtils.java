// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Potion effects kept in a stack's tag, as "CustomPotionEffects" (effect id, amplifier, duration). */
public class PotionUtils {
    private static final int NO_EFFECT_COLOR = 0xF800F8;

    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        // The game also adds the effects of the potion named by the tag's "Potion" entry and reads
        // ambient, particle and icon flags; here only custom entries are read.
        List<MobEffectInstance> effects = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("CustomPotionEffects")) return effects;
        ListTag list = tag.m_128437_("CustomPotionEffects", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(entry.m_128461_("forge:id")));
            if (effect != null) {
                effects.add(new MobEffectInstance(effect, entry.m_128451_("Duration"), entry.m_128445_("Amplifier")));
            }
        }
        return effects;
    }

    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) {
        if (effects.isEmpty()) return stack;
        CompoundTag tag = stack.m_41784_();
        ListTag list = tag.m_128441_("CustomPotionEffects") ? tag.m_128437_("CustomPotionEffects", 10) : new ListTag();
        for (MobEffectInstance effect : effects) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("forge:id", String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_())));
            entry.m_128344_("Amplifier", (byte) effect.m_19564_());
            entry.m_128405_("Duration", effect.m_19557_());
            list.add(entry);
        }
        tag.m_128365_("CustomPotionEffects", list);
        return stack;
    }

    /** The potion's colour: its custom colour, else the effects' colours mixed by amplifier. */
    public static int m_43575_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128441_("CustomPotionColor")) return tag.m_128451_("CustomPotionColor");
        // The game gives this no-effect colour whenever the tag names no potion, even with custom
        // effects, and mixes only visible effects; this stub mixes every custom effect.
        List<MobEffectInstance> effects = m_43547_(stack);
        if (effects.isEmpty()) return NO_EFFECT_COLOR;
        float r = 0.0F, g = 0.0F, b = 0.0F;
        int weight = 0;
        for (MobEffectInstance effect : effects) {
            int color = effect.m_19544_().m_19484_();
            int times = effect.m_19564_() + 1;
            r += (times * ((color >> 16) & 255)) / 255.0F;
            g += (times * ((color >> 8) & 255)) / 255.0F;
            b += (times * (color & 255)) / 255.0F;
            weight += times;
        }
        return (int) (r / weight * 255.0F) << 16 | (int) (g / weight * 255.0F) << 8 | (int) (b / weight * 255.0F);
    }
}
