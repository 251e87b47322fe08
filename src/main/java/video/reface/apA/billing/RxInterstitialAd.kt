/*
 * Loads an interstitial ad, shows it as soon as it loads, and signals through a Single when the
 * flow is over, logging analytics when the ad opens or is clicked. Every path ends in true: the ad
 * closes, it fails to load, or it has not loaded after 10 seconds. Subscribers that overlap share
 * one load, and adDone runs the network check before the load starts.
 */
package video.reface.apA.billing

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import video.reface.apA.R
import video.reface.apA.RefaceApp
import video.reface.apA.analytics.AnalyticsDelegate
import video.reface.apA.breadcrumb
import video.reface.apA.reface.connection.INetworkChecker

class RxInterstitialAd(source: String, context: Context, networkChecker: INetworkChecker) {
    val eventData = mapOf(
        "source" to source,
        "ad_type" to "interstitial"
    )
    /**
     * Throws ClassCastException at construction unless the application context is a RefaceApp.
     */
    private val analyticsDelegate: AnalyticsDelegate = (context.applicationContext as RefaceApp).analyticsDelegate

    private val adDoneSingle: Single<Boolean> = Single.create<Boolean> { emitter ->
        val ad = InterstitialAd(context)
        ad.adUnitId = context.getString(R.string.interstitial_ad_unit_id)
        ad.loadAd(AdRequest.Builder().build())
        // The timer result is observed on the main thread, so isLoaded and the listener are
        // touched there. An ad that loaded in time is left alone and resolves the Single when it
        // closes.
        val timeoutSub = Single.timer(10L, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(mainThread())
            .subscribe(
                {
                    if (!ad.isLoaded) {
                        // Detaching the listener stops a late load from showing the ad after the
                        // caller has moved on.
                        ad.adListener = null
                        breadcrumb(TAG, "ad timeout")
                        emitter.onSuccess(true)
                    }
                },
                {}
            )
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() = ad.show()
            override fun onAdOpened() {
                breadcrumb(TAG, "ad shown")
                analyticsDelegate.defaults.logEvent("ad_shown", eventData)
                analyticsDelegate.appsflyer.logEvent("ad_shown", eventData)
            }
            override fun onAdClicked() {
                analyticsDelegate.defaults.logEvent("ad_tapped", eventData)
            }

            override fun onAdLeftApplication() {}
            override fun onAdClosed() {
                breadcrumb(TAG, "ad closed")
                emitter.onSuccess(true)
            }
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                breadcrumb(TAG, "ad error: ${loadAdError.code}")
                analyticsDelegate.defaults.logEvent(
                    "rewarded_ad_not_loaded",
                    eventData + ("rewarded_ad_purpose" to "more_refaces")
                )
                emitter.onSuccess(true)
            }
        }
        // In RxJava 2 the emitter also disposes its cancellable after onSuccess. So this clears
        // the listener and stops the timer on every outcome, as well as on disposal.
        emitter.setCancellable {
            ad.adListener = null
            timeoutSub.dispose()
        }
    }.subscribeOn(mainThread())
        // share one ad load between all subscribers
        .toObservable()
        .replay(1)
        .refCount()
        .singleOrError()

    /**
     * Each subscription runs the connectivity Single first; if it errors, the error reaches the
     * subscriber and no ad is loaded.
     */
    val adDone: Single<Boolean> = networkChecker.isConnected().flatMap { adDoneSingle }

    companion object {
        private val TAG = RxInterstitialAd::class.java.simpleName
    }
}
