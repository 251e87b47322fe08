/*
 * Carries one e2 event and, on run, passes it to the single-argument a method on the repository's
 * a field.
 */
package app.braze.subscribers;

import bo.app.e2;
import bo.app.t3;

public final class EventStorageTask implements Runnable {
    public final t3 repository;
    public final e2 event;
    @Override
    public final void run() {
        repository.a.a(event);
    }
    public EventStorageTask(t3 eventRepository, e2 brazeEvent) {
        this.repository = eventRepository;
        this.event = brazeEvent;
    }
}
