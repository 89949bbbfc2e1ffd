/*
 * Declares one creative tab for the mod. Its builder receives a Component from the key
 * itemGroup.solrelix, a supplier of an EXODUS_CODE_SINGULARITY stack, and a lambda that fills the
 * tab's output. That output lists the mod's items in a fixed order, grouped as hardware, tools and
 * modules, and then appends the guide book stack obtained from Patchouli.
 */
package com.solrelix.init;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import vazkii.patchouli.api.PatchouliAPI;

public class ModCreativeTab {
    /**
     * A deferred register for CreativeModeTab entries in the solrelix namespace, keyed by the
     * registry that BuiltInRegistries.f_279662_ names.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(BuiltInRegistries.f_279662_.m_123023_(), "solrelix");

    // --- REGISTRY ENTRY ---

    public static final RegistryObject<CreativeModeTab> SOLRELIX_TAB = TABS.register("solrelix_tab", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.solrelix"))
                    .m_257737_(() -> new ItemStack(ModItems.EXODUS_CODE_SINGULARITY.get()))
                    .m_257501_((parameters, output) -> {
                        // ====== HARDWARE & BLOCKS ======
                        output.m_246326_(ModItems.SINGULARITY_PORT.get());
                        // Entries appear in the tab in call order. Each get() needs ModItems to be
                        // registered already, which holds because this lambda runs when the tab's
                        // contents are built, not when the tab itself is registered.
                        output.m_246326_(ModItems.STRUCTURAL_CHASSIS.get());
                        output.m_246326_(ModItems.DISTORTION_LIMITER.get());
                        output.m_246326_(ModItems.RESONANCE_ROTOR.get());
                        output.m_246326_(ModItems.BASE_NODE.get());
                        output.m_246326_(ModItems.MATRIX_EMITTER.get());
                        output.m_246326_(ModItems.MATTER_INTERCEPTOR.get());
                        output.m_246326_(ModItems.MATTER_STASIS.get());
                        output.m_246326_(ModItems.INDUCTION_COIL.get());
                        output.m_246326_(ModItems.PULSE_FOCUSER.get());
                        output.m_246326_(ModItems.GRAVITY_CONTROLLER.get());
                        output.m_246326_(ModItems.CRAFTING_CONFIGURATOR.get());
                        output.m_246326_(ModItems.PROPERTY_CORRECTOR.get());
                        output.m_246326_(ModItems.SEISMIC_GENERATOR.get());

                        // ====== MECHANICS & TOOLS ======
                        output.m_246326_(ModItems.QUANTUM_MARKER.get());
                        output.m_246326_(ModItems.TUNNEL_KEY.get());
                        // Also the item that the builder's stack supplier above wraps.
                        output.m_246326_(ModItems.EXODUS_CODE_SINGULARITY.get());

                        // ====== MODULES ======
                        output.m_246326_(ModItems.MODULE_HOLO_PROJECTOR.get());
                        output.m_246326_(ModItems.MODULE_OPERATOR_ROUTER.get());
                        output.m_246326_(ModItems.MODULE_REDSTONE_INTEGRATOR.get());
                        output.m_246326_(ModItems.MODULE_TUNNELING.get());

                        // ==== MANUAL (PATCHOULI) ====
                        var bookId = new ResourceLocation("solrelix", "guide");
                        // getBookStack resolves the id solrelix:guide against Patchouli's loaded
                        // books, and the lambda adds whatever stack it returns.
                        ItemStack bookStack = PatchouliAPI.get().getBookStack(bookId);
                        // Takes a ready-made stack, unlike the item-based calls above, because the
                        // book comes from Patchouli rather than from a ModItems entry.
                        output.m_246342_(bookStack);
                    })
                    .m_257652_()
    );

    public static void register(IEventBus modEventBus) {
        // Attach to the mod event bus during construction, or the tab is never registered.
        TABS.register(modEventBus);
    }
}
