package net.minecraftforge.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Stand-in for Forge's event bus: a listener receives the events of the type its Consumer takes,
 * found with typetools as Forge does, in the order the listeners were added.
 */
public final class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> consumer) {
        Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
        if (type == TypeResolver.Unknown.class)
            throw new IllegalStateException("Cannot resolve the event type of " + consumer);
        listeners.add(new Listener(type, (Consumer<Object>) consumer));
    }

    @Override
    public void post(Object event) {
        for (Listener listener : listeners)
            if (listener.type().isInstance(event)) listener.consumer().accept(event);
    }
}
