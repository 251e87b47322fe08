/*
 * Bridges the SDK's load callbacks for one RewardedAd into its owner's loading subject. A
 * successful load publishes the ad itself, and a failure publishes an exception carrying the error
 * code, which showAd turns into an error.
 */
package video.reface.apA.billing

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import video.reface.apA.breadcrumb
import video.reface.apA.util.LiveResult

class RxRewardedAdLoadCallback(
    private val owner: RxRewardedAd,
    private val rewardedAd: RewardedAd
) : RewardedAdLoadCallback() {

    override fun onRewardedAdLoaded() {
        owner.loading.onNext(LiveResult.Success(rewardedAd))
    }

    override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) {
        owner.loading.onNext(LiveResult.Failure(Exception("rewarded ad error: ${loadAdError.code}")))
        breadcrumb(RxRewardedAd.TAG, "rewarded ad error: ${loadAdError.code}")
    }
}
