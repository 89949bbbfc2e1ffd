// Stand-in for Minecraft 1.20.1 (net.minecraft): the damage types the stand-in world uses, and those of the
// data packs (data/<ns>/damage_type/*.json), registered into the damage type registry when it is first used.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.DataResources;
import net.minecraftforge.registries.ForgeRegistry;

public final class DamageTypes {
    static final DamageType GENERIC = register(new ResourceLocation("minecraft", "generic"), "generic");
    static final DamageType MAGIC = register(new ResourceLocation("minecraft", "magic"), "magic");
    static final DamageType FALL = register(new ResourceLocation("minecraft", "fall"), "fall");
    static final DamageType FELL_OUT_OF_WORLD = register(new ResourceLocation("minecraft", "out_of_world"), "outOfWorld");

    static {
        DataResources.list("damage_type").forEach((id, json) -> register(id, json.get("message_id").getAsString()));
    }

    private DamageTypes() {
    }

    private static DamageType register(ResourceLocation id, String msgId) {
        DamageType type = new DamageType(msgId);
        ForgeRegistry.byKey(Registries.f_268580_).register(id, type);
        return type;
    }
}
