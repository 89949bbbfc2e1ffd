/*
 * Registers four menu types under "solrelix", each built with IForgeMenuType.create so its
 * constructor gets the window id, the player inventory and the extra buffer sent when the menu
 * opens. register(eventBus) must be called on the mod bus before any field's get() has a value.
 */
package com.solrelix.init;

import com.solrelix.menu.CraftingConfiguratorMenu;
import com.solrelix.menu.GravityControllerMenu;
import com.solrelix.menu.PropertyCorrectorMenu;
import com.solrelix.menu.SeismicGeneratorMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenuTypes {
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "solrelix");

    /**
     * GravityControllerMenu::new, like the other three references, must match IContainerFactory's
     * window id, inventory and buffer parameters for this to compile.
     */
    public static final RegistryObject<MenuType<GravityControllerMenu>> GRAVITY_CONTROLLER_MENU = MENU_TYPES.register(
            "gravity_controller_menu",
            () -> IForgeMenuType.create(GravityControllerMenu::new)
    );
    public static final RegistryObject<MenuType<CraftingConfiguratorMenu>> CRAFTING_CONFIGURATOR_MENU = MENU_TYPES.register(
        "crafting_configurator_menu",
            () -> IForgeMenuType.create(CraftingConfiguratorMenu::new)
    );
    public static final RegistryObject<MenuType<PropertyCorrectorMenu>> PROPERTY_CORRECTOR_MENU = MENU_TYPES.register(
        "property_corrector_menu",
        () -> IForgeMenuType.create(PropertyCorrectorMenu::new)
    );
    public static final RegistryObject<MenuType<SeismicGeneratorMenu>> SEISMIC_GENERATOR_MENU = MENU_TYPES.register(
        "seismic_generator_menu",
        () -> IForgeMenuType.create(SeismicGeneratorMenu::new)
    );

    /**
     * Called once with the mod event bus; without it no menu type here is registered.
     */
    public static void register(IEventBus eventBus) {
        MENU_TYPES.register(eventBus);
    }
}
