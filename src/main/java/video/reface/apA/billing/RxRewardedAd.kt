/*
 * Keeps one rewarded ad loading in the background and publishes its state through the loading
 * subject, which RxRewardedAdLoadCallback moves from Loading to Success or Failure. showAd waits
 * for the first finished state, shows the ad and resolves with a reward token when the ad closes.
 * Each close or error starts a new load, and errors are retried with backoff.
 */
package video.reface.apA.billing

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import com.github.davidmoten.rx2.RetryWhen
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.SingleSubject
import java.io.Serializable
import java.util.UUID
import java.util.concurrent.TimeUnit
import video.reface.apA.R
import video.reface.apA.RefaceApp
import video.reface.apA.breadcrumb
import video.reface.apA.util.LiveResult

class RxRewardedAd(private val app: RefaceApp) : Serializable {

    /**
     * A BehaviorSubject replays the latest state, so a showAd subscription made after the load
     * finished gets the result at once.
     */
    val loading = BehaviorSubject.create<LiveResult<RewardedAd>>()
    init {
        createAndLoadRewardedAd()
    }

    private fun createAndLoadRewardedAd() {
        loading.onNext(LiveResult.Loading())
        val ad = RewardedAd(app, app.getString(R.string.rewarded_ad_unit_id))
        ad.loadAd(AdRequest.Builder().build(), RxRewardedAdLoadCallback(this, ad))
    }

    /**
     * The progress bar is shown and the tap is logged as soon as showAd is called; the wait and
     * the show happen only once the returned Single is subscribed.
     */
    fun showAd(source: String, activity: Activity, adProgress: ProgressBar): Single<String> {

        adProgress.visibility = View.VISIBLE

        val eventData = mapOf(
            "source" to source,
            "rewarded_ad_purpose" to "more_refaces",
            "location" to "out_of_refaces"
        )
        app.analyticsDelegate.defaults.logEvent("rewarded_ad_button_tap", eventData)

        return loading
            // wait until loading has finished
            .skipWhile { it is LiveResult.Loading }
            .map {
                when (it) {
                    is LiveResult.Success -> it.value
                    is LiveResult.Failure -> throw it.exception ?: Exception("error while loading ads")
                    else -> throw Exception("error while loading ads")
                }
            }

            .flatMapSingle { ad ->
                val tokenSubject = SingleSubject.create<String>()
                // Stays null unless onUserEarnedReward runs before close. Close then emits the
                // response id, or a random UUID when responseInfo is null; otherwise it emits an
                // empty string.
                var adToken: String? = null

                if (ad.isLoaded) {
                    val adCallback = object : RewardedAdCallback() {
                        override fun onRewardedAdOpened() {
                            breadcrumb(TAG, "ad shown")
                            val eventData = mapOf("ad_type" to "rewarded", "source" to source)
                            app.analyticsDelegate.defaults.logEvent("ad_shown", eventData)
                            app.analyticsDelegate.appsflyer.logEvent("ad_shown", eventData)
                        }

                        override fun onRewardedAdClosed() {
                            breadcrumb(TAG, "rewarded ad closed")
                            tokenSubject.onSuccess(adToken ?: "")
                            // The reload pushes Loading again, so the next showAd waits for a
                            // fresh ad.
                            createAndLoadRewardedAd()
                        }

                        override fun onUserEarnedReward(rewardItem: RewardItem) {

                            app.analyticsDelegate.defaults.logEvent("ad_reward_earned", eventData)
                            adToken = ad.responseInfo?.responseId ?: UUID.randomUUID().toString()
                        }

                        override fun onRewardedAdFailedToShow(adError: AdError) {
                            breadcrumb(TAG, "rewarded ad show error: ${adError.code}")
                            app.analyticsDelegate.defaults.logEvent("rewarded_ad_not_loaded", eventData)
                            tokenSubject.onError(Throwable(adError.message))
                        }
                    }
                    ad.show(activity, adCallback)
                    adProgress.visibility = View.GONE
                } else {
                    app.analyticsDelegate.defaults.logEvent(
                        "rewarded_ad_not_loaded",
                        eventData + ("rewarded_ad_purpose" to "more_refaces")
                    )
                    tokenSubject.onError(Throwable("Ad not loaded"))
                }
                return@flatMapSingle tokenSubject
            }
            .doOnError {
                // Failure is pushed before the reload's Loading, so the latest value is Loading.
                // The retried subscription then waits for the new load instead of failing on the
                // old result.
                loading.onNext(LiveResult.Failure(it))
                createAndLoadRewardedAd()
            }
            .firstOrError()
            .subscribeOn(mainThread())
            .retryWhen(
                RetryWhen.exponentialBackoff(3, TimeUnit.SECONDS, 1.5)
                    .maxRetries(5)
                    .build()
            )
    }

    companion object {
        val TAG: String = RxRewardedAd::class.java.simpleName
    }
}
