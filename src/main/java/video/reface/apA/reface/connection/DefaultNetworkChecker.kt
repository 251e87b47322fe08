/*
 * Reports network availability as a Single that succeeds with true or fails when offline. The
 * constructor pipes a ReactiveNetwork connectivity stream into a BehaviorSubject, which keeps the
 * latest state for each later isConnected call.
 */
package video.reface.apA.reface.connection

import android.content.Context
import android.os.Build
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.github.pwittchen.reactivenetwork.library.rx2.network.observing.strategy.LollipopNetworkObservingStrategy
import com.github.pwittchen.reactivenetwork.library.rx2.network.observing.strategy.MarshmallowNetworkObservingStrategy
import io.reactivex.Single
import io.reactivex.subjects.BehaviorSubject

class DefaultNetworkChecker(context: Context) : INetworkChecker {

    private val connectivityObservable = BehaviorSubject.create<Connectivity>()

    init {

        // API 23 and newer use the Marshmallow strategy, while older releases use the Lollipop
        // one.
        val strategy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) MarshmallowNetworkObservingStrategy() else LollipopNetworkObservingStrategy()
        ReactiveNetwork.observeNetworkConnectivity(context, strategy).subscribe(connectivityObservable)
    }

    override fun isConnected(): Single<Boolean> {
        // Takes the latest cached state; false becomes a NoInternetException error, so callers
        // never receive false.
        return connectivityObservable.map { it.available() }
                .firstOrError()
                .flatMap { isConnected ->
                    if (!isConnected) {
                        Single.error(NoInternetException())
                    } else {
                        Single.just(isConnected)
                    }
                }

    }

}
