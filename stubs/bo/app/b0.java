// Stand-in for the Braze SDK's internal b0 (its obfuscated name): the event bus. Subscribers register for an
// event class; a publish hands the event to each of them in turn, on the publishing thread.
package bo.app;

import com.appboy.events.IEventSubscriber;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class b0 implements c0 {
    private final Map<Class<?>, List<IEventSubscriber>> subscribers = new ConcurrentHashMap<>();

    public void subscribe(Class<?> type, IEventSubscriber subscriber) {
        subscribers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    /** Publishes event to the subscribers of type. */
    public <T> void a(T event, Class<T> type) {
        for (IEventSubscriber subscriber : subscribers.getOrDefault(type, Collections.emptyList())) {
            subscriber.trigger(event);
        }
    }
}
