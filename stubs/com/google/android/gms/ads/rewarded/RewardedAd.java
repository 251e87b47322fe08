// Stand-in for AdMob's RewardedAd: loads through TestAds (no fill by default); a filled ad shows once, rewards and closes.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.TestAds;

public final class RewardedAd {
    private ResponseInfo info;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {}

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        TestAds.load((filled, error) -> {
            info = filled;
            if (filled != null) callback.onRewardedAdLoaded();
            else callback.onRewardedAdFailedToLoad(error);
        });
    }

    public boolean isLoaded() {
        return info != null && !shown;
    }

    public ResponseInfo getResponseInfo() {
        return info;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!isLoaded()) {
            callback.onRewardedAdFailedToShow(new AdError(2, "Ad not ready.", "com.google.android.gms.ads"));
            return;
        }
        shown = true;
        callback.onRewardedAdOpened();
        // The library grants the reward only after the user has watched the ad; this stub rewards
        // and closes right after opening, with no user action.
        callback.onUserEarnedReward(new RewardItem() {});
        new Handler(Looper.getMainLooper()).post(callback::onRewardedAdClosed);
    }
}
