// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

// Forge's own attributes, registered as soon as this class loads.
public class ForgeMod {
    public static final RegistryObject<Attribute> BLOCK_REACH =
            register("block_reach", new RangedAttribute("forge.block_reach", 4.5D, 0.0D, 1024.0D));
    public static final RegistryObject<Attribute> ENTITY_REACH =
            register("entity_reach", new RangedAttribute("forge.entity_reach", 3.0D, 0.0D, 1024.0D));
    public static final RegistryObject<Attribute> ENTITY_GRAVITY =
            register("entity_gravity", new RangedAttribute("forge.entity_gravity", 0.08D, -8.0D, 8.0D));

    private static RegistryObject<Attribute> register(String name, Attribute attribute) {
        ResourceLocation id = new ResourceLocation("forge", name);
        // Registers at once when the class loads; Forge instead supplies these through a
        // DeferredRegister during registration.
        ForgeRegistries.ATTRIBUTES.register(id, attribute);
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}
