package video.reface.apA.home

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import video.reface.apA.RefaceApp
import video.reface.apA.reface.entity.IHomeContent as HomeModule
import video.reface.apA.reface.Reface
import video.reface.apA.reface.connection.INetworkChecker
import video.reface.apA.reface.entity.HomeTab
import video.reface.apA.util.LiveResult

/**
 * Holds home tab and module results as subjects. watchTabs feeds them only while something
 * subscribes to it.
 */
class HomeRepository(
    val refaceApp: RefaceApp,
    val reface: Reface,
    appForegroundState: Observable<Boolean>,
    networkChecker: INetworkChecker
) {

    /**
     * Loading when watchTabs is subscribed, then each tab's content as it arrives.
     */
    val modules: BehaviorSubject<LiveResult<List<HomeModule>>> = BehaviorSubject.create()
    val tabs: BehaviorSubject<LiveResult<List<HomeTab>>> = BehaviorSubject.create()

    /** Lazy tabs that depends on network switching, localization and foreground state */
    val watchTabs: Observable<List<HomeTab>> = appForegroundState
        .startWith(true)
        .filter { it } // started
        // reload at most once every 4 hours
        .throttleFirst(4, TimeUnit.HOURS)
        .flatMap { networkChecker.isConnected().toObservable() }
        .switchMap {
            // The list is filtered again whenever the purchase state emits; a reload drops the
            // earlier list's stream.
            Observables.combineLatest(reface.tabs().toObservable(), refaceApp.billing.broPurchasedRx) { tabs, broPurchased ->
                tabs.filter { it.audience.allowed(broPurchased) }
            }
        }
        .doOnSubscribe {
            modules.onNext(LiveResult.Loading())
        }
        .doOnNext(ResultConsumer(0, this))
        .subscribeOn(Schedulers.io())
        .doOnNext(ResultConsumer(1, this))
        .doOnError {
            // The error reaches tabs as Failure. The stream then completes empty, so subscribers
            // never see it and no later reloads happen.
            tabs.onNext(LiveResult.Failure(it))
        }
        .onErrorResumeNext(Function<Throwable, Observable<List<HomeTab>>> { _ -> Observable.empty() })
}
