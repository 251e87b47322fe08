// Stand-in for room-rxjava2 2.2.x's RxRoom (not served): the forms the hand-written *_Impl DAOs call.
package androidx.room;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;
import java.util.concurrent.Callable;

public class RxRoom {
    /** Runs the query once on subscribe and again each time one of the tables changes; a null result emits nothing. */
    public static <T> Observable<T> createObservable(final RoomDatabase db, boolean inTransaction, final String[] tables, final Callable<T> query) {
        Scheduler scheduler = Schedulers.from(inTransaction ? db.getTransactionExecutor() : db.getQueryExecutor());
        return Observable.<Object>create(emitter -> {
            final InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tables) {
                @Override
                public void onInvalidated(Set<String> changed) {
                    emitter.onNext(changed);
                }
            };
            db.getInvalidationTracker().addObserver(observer);
            emitter.setCancellable(() -> db.getInvalidationTracker().removeObserver(observer));
            emitter.onNext(tables);
        }).subscribeOn(scheduler).unsubscribeOn(scheduler).observeOn(scheduler)
                .concatMapMaybe(changed -> Maybe.fromCallable(query));
    }

    /** Runs the query once per subscription. */
    public static <T> Single<T> createSingle(Callable<T> query) {
        return Single.fromCallable(query);
    }
}
