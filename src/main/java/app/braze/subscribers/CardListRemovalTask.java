/*
 * Wraps a repository and a list so that running the task passes the list to b on the repository's
 * a field.
 */
package app.braze.subscribers;

import bo.app.t3;

import java.util.List;

public final class CardListRemovalTask implements Runnable {
    public final t3 repository;
    public final List items;
    @Override
    public final void run() {
        repository.a.b(items);
    }
    public CardListRemovalTask(t3 eventRepository, List list) {
        this.repository = eventRepository;
        this.items = list;
    }
}
