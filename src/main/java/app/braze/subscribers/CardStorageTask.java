/*
 * Holds a repository and a list until run, then passes the list to a on the repository's a field.
 */
package app.braze.subscribers;

import bo.app.t3;

import java.util.List;

public final class CardStorageTask implements Runnable {
    public final t3 repository;
    public final List items;
    @Override
    public final void run() {
        repository.a.a(items);
    }
    public CardStorageTask(t3 eventRepository, List list) {
        this.repository = eventRepository;
        this.items = list;
    }
}
