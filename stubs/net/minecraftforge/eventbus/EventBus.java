// Stand-in for Minecraft Forge 47 (net.minecraftforge): plain replacement, only the members SolreLix calls.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    // type == null: a lambda listener whose event type is found when an event reaches it
    private record Listener(Class<?> type, Consumer<Event> action) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = type; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)
                        || Modifier.isStatic(method.getModifiers()) != statics) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    throw new IllegalArgumentException("@SubscribeEvent method needs one Event parameter: " + method);
                }
                method.setAccessible(true);
                Object receiver = statics ? null : target;
                listeners.add(new Listener(params[0], event -> invoke(method, receiver, event)));
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Type left unresolved, unlike Forge, which derives it from the lambda when it is added;
        // posting here relies on the cast failing inside deliver.
        listeners.add(new Listener(null, (Consumer<Event>) consumer));
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order and delivery stops at the first cancel; Forge orders
        // them by EventPriority and still calls listeners that receive canceled events.
        for (Listener listener : listeners) {
            if (event.isCanceled()) {
                break;
            }
            if (listener.type() == null) {
                deliver(listener.action(), event);
            } else if (listener.type().isInstance(event)) {
                listener.action().accept(event);
            }
        }
        return event.isCanceled();
    }

    // The lambda casts the event to its parameter type first; that cast failing means
    // the event is not for this listener (the failing frame is then this method itself).
    private static void deliver(Consumer<Event> action, Event event) {
        try {
            action.accept(event);
        } catch (ClassCastException e) {
            StackTraceElement top = e.getStackTrace().length > 0 ? e.getStackTrace()[0] : null;
            if (top == null || !top.getClassName().equals(EventBus.class.getName()) || !top.getMethodName().equals("deliver")) {
                throw e;
            }
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) {
                throw r;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
