// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.item.crafting;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** The game's shaped crafting recipe: a pattern of ingredients (or its mirror) anywhere in the grid. */
public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.f_44076_;
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return category;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return recipeItems;
    }

    public int m_44220_() {
        return width;
    }

    @Override
    public boolean m_8004_(int gridWidth, int gridHeight) {
        return gridWidth >= width && gridHeight >= height;
    }

    @Override
    public boolean m_5818_(CraftingContainer container, Level level) {
        for (int x = 0; x <= container.m_39347_() - width; x++) {
            for (int y = 0; y <= container.m_39346_() - height; y++) {
                if (matches(container, x, y, true) || matches(container, x, y, false)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer container, int offsetX, int offsetY, boolean mirrored) {
        for (int x = 0; x < container.m_39347_(); x++) {
            for (int y = 0; y < container.m_39346_(); y++) {
                int px = x - offsetX;
                int py = y - offsetY;
                Ingredient ingredient = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = recipeItems.get(mirrored ? width - px - 1 + py * width : px + py * width);
                }
                if (!ingredient.test(container.m_8020_(x + y * container.m_39347_()))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(CraftingContainer container, RegistryAccess registryAccess) {
        return result.m_41777_();
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /** Reads "pattern", "key" (item ingredients) and "result" as in the game's recipe files. */
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonArray pattern = json.getAsJsonArray("pattern");
            Map<Character, Ingredient> keys = new HashMap<>();
            keys.put(' ', Ingredient.f_43901_);
            JsonObject key = json.getAsJsonObject("key");
            // Keys here are single items only; the game also accepts tags and lists, requires each
            // symbol to be one character other than space, and rejects keys the pattern never
            // uses.
            for (String symbol : key.keySet()) {
                keys.put(symbol.charAt(0), Ingredient.m_43929_(item(key.getAsJsonObject(symbol))));
            }
            // The game trims blank outer rows and columns and requires rows of equal width, at
            // most three; here the pattern is kept whole, so blank edges must match empty slots,
            // and a row shorter than the first throws an index error.
            int height = pattern.size();
            int width = pattern.get(0).getAsString().length();
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int y = 0; y < height; y++) {
                String row = pattern.get(y).getAsString();
                for (int x = 0; x < width; x++) {
                    Ingredient ingredient = keys.get(row.charAt(x));
                    if (ingredient == null) throw new IllegalArgumentException("Pattern references symbol '" + row.charAt(x) + "' but it's not defined in the key");
                    items.set(x + y * width, ingredient);
                }
            }
            JsonObject resultJson = json.getAsJsonObject("result");
            ItemStack result = new ItemStack(item(resultJson), resultJson.has("count") ? resultJson.get("count").getAsInt() : 1);
            // An unknown category throws here, while the game falls back to MISC.
            CraftingBookCategory category = json.has("category")
                    ? CraftingBookCategory.valueOf(json.get("category").getAsString().toUpperCase(java.util.Locale.ROOT))
                    : CraftingBookCategory.MISC;
            String group = json.has("group") ? json.get("group").getAsString() : "";
            return new ShapedRecipe(id, group, category, width, height, items, result);
        }

        private static Item item(JsonObject json) {
            ResourceLocation itemId = new ResourceLocation(json.get("item").getAsString());
            if (!ForgeRegistries.ITEMS.containsKey(itemId)) throw new IllegalArgumentException("Unknown item '" + itemId + "'");
            return ForgeRegistries.ITEMS.getValue(itemId);
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            int width = buffer.m_130242_();
            int height = buffer.m_130242_();
            String group = buffer.m_130277_();
            CraftingBookCategory category = buffer.m_130066_(CraftingBookCategory.class);
            NonNullList<Ingredient> items = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int i = 0; i < items.size(); i++) items.set(i, Ingredient.m_43940_(buffer));
            // The game's network form also carries a show-notification flag after the result; it
            // is neither written nor read here.
            return new ShapedRecipe(id, group, category, width, height, items, buffer.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ShapedRecipe recipe) {
            buffer.m_130130_(recipe.width);
            buffer.m_130130_(recipe.height);
            buffer.m_130070_(recipe.group);
            buffer.m_130068_(recipe.category);
            for (Ingredient ingredient : recipe.recipeItems) ingredient.m_43923_(buffer);
            buffer.m_130055_(recipe.result);
        }
    }
}
