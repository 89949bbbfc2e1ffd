// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item;

public class LingeringPotionItem extends ThrowablePotionItem {
    public LingeringPotionItem(Properties properties) {
        super(properties);
    }
}
