/*
 * Passes a reward amount for a named interstitial unit to that unit's interstitial listener. Both
 * the unit and the listener are looked up through the mobile controller's apiCallback cast to
 * AdManager.
 */
package app.bridge;

import app.ads.AdManager;
import app.listeners.InterstitialListener;
import app.model.AdType;
import app.model.DemandSource;

public class RewardTask implements Runnable{

    public final MobileController.JsCallbacks owner;
    public final String adName;
    public final int rewardAmount;

    public RewardTask(MobileController.JsCallbacks jsCallbacks, String unit, int amount) {
        owner = jsCallbacks;
        adName = unit;
        rewardAmount = amount;
    }

    @Override
    public void run() {
        AdManager product = (AdManager)owner.mobileController.apiCallback;
        DemandSource unit = product.getUnit(AdType.Interstitial, adName);
        InterstitialListener listener = product.getInterstitialListener(unit);
        // The reward is delivered only when both the unit and its listener were found; otherwise
        // it is dropped.
        if(null != unit && null != listener) {
            listener.onInterstitialAdRewarded(adName, rewardAmount);
        }
    }
}
