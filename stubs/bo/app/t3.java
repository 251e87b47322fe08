// Stand-in for the Braze SDK's internal t3 (its obfuscated name): the event storage (a, in memory), whose work runs
// on the SDK's executor through the tasks in app.braze.subscribers.
package bo.app;

import app.braze.subscribers.CardListRemovalTask;
import app.braze.subscribers.CardStorageTask;
import app.braze.subscribers.EventStorageTask;
import app.braze.subscribers.StorageCallableTask;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

public final class t3 {
    public final Store a = new Store();
    private final ExecutorService executor;

    public t3(ExecutorService executor) {
        this.executor = executor;
    }

    public void store(e2 event) {
        executor.execute(new EventStorageTask(this, event));
    }

    public void a(List<e2> events) {
        executor.execute(new CardStorageTask(this, events));
    }

    public void remove(List<e2> events) {
        executor.execute(new CardListRemovalTask(this, events));
    }

    /** The stored events, once the work queued before has run. */
    @SuppressWarnings("unchecked")
    public List<e2> all() {
        try {
            return (List<e2>) executor.submit(new StorageCallableTask(this)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stored events, oldest first. */
    public static final class Store {
        private final List<e2> events = new ArrayList<>();

        public synchronized void a(e2 event) {
            events.add(event);
        }

        public synchronized void a(List<? extends e2> list) {
            events.addAll(list);
        }

        public synchronized void b(List<? extends e2> list) {
            events.removeAll(list);
        }

        public synchronized List<e2> a() {
            return new ArrayList<>(events);
        }
    }
}
