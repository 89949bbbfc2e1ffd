// Stand-in for Minecraft 1.20.1 (net.minecraft): plain replacement, only the members SolreLix calls.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;
import net.minecraftforge.registries.ForgeRegistries;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    public static final MenuType<CraftingMenu> f_39977_ = register("crafting", CraftingMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> constructor) {
        MenuType<T> type = new MenuType<>(constructor);
        ForgeRegistries.MENU_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    public T m_39985_(int id, Inventory inventory) {
        return constructor.m_39994_(id, inventory);
    }

    /** Forge: the menu built from the extra data the server wrote when it opened the screen. */
    @Override
    public T create(int id, Inventory inventory, FriendlyByteBuf extraData) {
        if (constructor instanceof IContainerFactory<T> factory) return factory.create(id, inventory, extraData);
        return m_39985_(id, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T m_39994_(int id, Inventory inventory);
    }
}
