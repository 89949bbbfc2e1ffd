// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class NetworkHooks {
    private static int containerCounter;

    // Server menu, then (in-process) the client menu from the written data and its registered screen.
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
        // One static counter is shared by all players, where Forge advances the player's own
        // counter.
        containerCounter = containerCounter % 100 + 1;
        int windowId = containerCounter;
        FriendlyByteBuf extraData = new FriendlyByteBuf();
        extraDataWriter.accept(extraData);

        AbstractContainerMenu menu = containerSupplier.m_7208_(windowId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        player.f_36096_ = menu;

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer clientPlayer = minecraft.f_91074_;
        if (clientPlayer != null) {
            openClientScreen(minecraft, clientPlayer, menu.m_6772_(), windowId, extraData, containerSupplier.m_5446_());
        }
        // No PlayerContainerEvent.Open is posted afterwards, unlike Forge.
        player.m_143399_(menu);
    }

    private static <T extends AbstractContainerMenu> void openClientScreen(Minecraft minecraft, LocalPlayer clientPlayer,
            MenuType<T> type, int windowId, FriendlyByteBuf extraData, Component title) {
        T clientMenu = type.create(windowId, clientPlayer.m_150109_(), extraData);
        clientPlayer.f_36096_ = clientMenu;
        MenuScreens.getScreenFactory(type, minecraft, windowId, title)
                .ifPresent(factory -> minecraft.m_91152_(factory.m_96214_(clientMenu, clientPlayer.m_150109_(), title)));
    }
}
