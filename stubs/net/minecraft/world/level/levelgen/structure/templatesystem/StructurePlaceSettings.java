// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

/** Placement settings; the stand-in places templates as recorded (no rotation, mirror or processors). */
public class StructurePlaceSettings {
}
