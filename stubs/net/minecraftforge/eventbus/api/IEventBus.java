// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // An object registers its non-static @SubscribeEvent methods, a Class its static ones.
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    // Returns true when a listener cancelled the event.
    boolean post(Event event);
}
