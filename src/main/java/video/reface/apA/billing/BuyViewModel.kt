/*
 * Exposes billing state to a purchase screen as LiveData built from the app's RxJava billing
 * streams. Trial status and SKU details arrive as Loading followed by a result, billing event
 * actions are relayed as strings, and a bought or pending purchase triggers one purchase sync. The
 * lazy properties subscribe on first read and register their subscriptions in subs, which
 * onCleared disposes.
 */
package video.reface.apA.billing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.SkuDetails
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Singles
import video.reface.apA.disposedBy
import video.reface.apA.refaceApp
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

class BuyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Lazy, so the zip below runs once per ViewModel, on first read.
     */
    val skuDetailsAndHadTrial: LiveData<LiveResult<Pair<Boolean,
        List<SkuDetails>>>> by lazy {
        checkIsTrialUsedAndGetSkuDetails()
    }

    val billingEvents: LiveData<String> by lazy {
        val liveData = MutableLiveData<String>()
        refaceApp().billing.billingEvents
            .map { it.action }
            .doOnNext { liveData.postValue(it) }
            .subscribe()
            .disposedBy(subs)
        liveData
    }

    val purchaseDone: LiveData<LiveResult<Boolean>> by lazy {
        val liveData = MutableLiveData<LiveResult<Boolean>>()
        refaceApp().billing.billingEvents
            .filter { it.action == "onPurchasesUpdated" }
            .filter {
                // Only events seen while billing reports a bought or pending purchase count;
                // take(1) then limits the sync to a single run.
                refaceApp().billing.broPurchased ||
                    refaceApp().billing.pending
            }
            .take(1)
            .flatMapCompletable { refaceApp().syncPurchases() }
            .subscribe(
                { liveData.postValue(LiveResult.Success(true)) },
                { err ->
                    sentryError(javaClass.simpleName, "error syncing purchases on buy", err)
                    liveData.postValue(LiveResult.Failure(err))
                })
            .disposedBy(subs)
        liveData
    }

    /**
     * Declared after the lazy properties yet initialized before any of them runs, since their
     * initializers execute only on first access.
     */
    private val subs = CompositeDisposable()

    fun checkIsTrialUsedAndGetSkuDetails(): LiveData<LiveResult<Pair<Boolean,
        List<SkuDetails>>>> {
        // Zip waits for both Singles; an error in either becomes one Failure after the initial
        // Loading.
        val rx = Singles.zip(refaceApp().billing.checkItWasTrial(), refaceApp().billing.skuDetails) { t, u ->
            Pair(t, u)
        }
            .toObservable()
            .map<LiveResult<Pair<Boolean, List<SkuDetails>>>> { x -> LiveResult.Success(x) }
            .onErrorReturn { LiveResult.Failure(it) }
            .startWith(LiveResult.Loading())
        return LiveDataReactiveStreams.fromPublisher(rx.toFlowable(BackpressureStrategy.BUFFER))
    }

    public override fun onCleared() {
        subs.dispose()
    }
}
