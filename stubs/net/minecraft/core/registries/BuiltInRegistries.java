// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistry;

public final class BuiltInRegistries {
    public static final Registry<CreativeModeTab> f_279662_ =
            ForgeRegistry.byKey(ResourceKey.<CreativeModeTab>m_135788_(new ResourceLocation("creative_mode_tab")));

    private BuiltInRegistries() {}
}
