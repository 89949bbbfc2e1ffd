// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
// No textures exist here: a sprite set is only handed to the providers.
package net.minecraft.client.particle;

public interface SpriteSet {
}
