/*
 * Callbacks a banner unit's listener receives for the outcome of a banner load.
 */
package app.listeners;

public interface BannerListener extends ControllerDelegate {
    void onBannerLoadSuccess();

    void onBannerLoadFail(String reason);
}
