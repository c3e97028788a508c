package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

/** Stand-in for Forge's IEventBus. */
public interface IEventBus {
    <T> void addListener(Consumer<T> consumer);

    /**
     * Forge's post returns whether the event was canceled; this one returns nothing.
     */
    void post(Object event);
}
