// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items SolreLix and the stand-in world name, plus a block item for each vanilla block. */
public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * The game makes the buckets, book, enchanted book, chorus fruit and nether star their own
     * item classes; here they are plain items.
     */
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42448_ = register("lava_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42517_ = register("book", new Item(new Item.Properties()));
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties()));
    public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42730_ = register("chorus_fruit", new Item(new Item.Properties()
            .m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.3F).m_38765_().m_38767_())));
    public static final Item f_42736_ = register("splash_potion", new ThrowablePotionItem(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = register("lingering_potion", new LingeringPotionItem(new Item.Properties().m_41487_(1)));

    static {
        Block air = Blocks.f_50016_;
        // Every minecraft block but air and liquids gets a block item here, even ones the game
        // gives none.
        for (ResourceLocation key : ForgeRegistries.BLOCKS.getKeys()) {
            Block block = ForgeRegistries.BLOCKS.getValue(key);
            if (!"minecraft".equals(key.m_135827_()) || block == air || block instanceof LiquidBlock
                    || ForgeRegistries.ITEMS.containsKey(key)) continue;
            register(key.m_135815_(), new BlockItem(block, new Item.Properties()));
        }
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
