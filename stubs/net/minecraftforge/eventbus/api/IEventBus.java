// Stand-in for Forge (the host program, which no registry serves): an event bus.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add((Consumer<Event>) listener);
    }

    /** Forge subscribes the @SubscribeEvent methods of the object; the mods here have none. */
    public void register(Object target) {
    }

    /** Hands the event to every listener: the only event posted here is the one they take. */
    public void post(Event event) {
        listeners.forEach(listener -> listener.accept(event));
    }
}
