/*
 * Returns whatever the no-argument a method on the repository's a field yields, so a caller can
 * get that result through a Future.
 */
package app.braze.subscribers;

import bo.app.t3;

import java.util.concurrent.Callable;

public final class StorageCallableTask implements Callable {
    public final t3 repository;
    @Override
    public final Object call() {
        return repository.a.a();
    }
    public StorageCallableTask(t3 eventRepository) {
        this.repository = eventRepository;
    }
}
