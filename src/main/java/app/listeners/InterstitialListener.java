/*
 * Callback an interstitial unit's listener receives when a reward and its amount are reported.
 */
package app.listeners;

public interface InterstitialListener extends ControllerDelegate {
    void onInterstitialAdRewarded(String adName, int amount);
}
