/*
 * Tells a banner's listener that its load succeeded. run resolves the banner demand source by name
 * through the product callback cast to AdManager, then calls onBannerLoadSuccess on that unit's
 * listener.
 */
package app.bridge;

import app.ads.AdManager;
import app.listeners.BannerListener;
import app.listeners.product.ProductApiCallback;
import app.model.AdType;
import app.model.DemandSource;

public class BannerSuccessTask implements Runnable {

    public final MobileController.JsCallbacks callbacks;
    public final String adName;

    public BannerSuccessTask(MobileController.JsCallbacks owner, String message) {
        callbacks = owner;
        adName = message;
    }

    @Override
    public void run() {
        MobileController mobileController = callbacks.mobileController;
        ProductApiCallback apiCallback = mobileController.productApiCallback;
        AdManager product = (AdManager) apiCallback;
        DemandSource unit = product.getUnit(AdType.Banner, adName);
        // Nothing happens when the name matches no banner unit or when the unit has no listener
        // registered.
        if (null != unit) {
            BannerListener listener = product.getBannerListener(unit);
            if (null != listener) {
                listener.onBannerLoadSuccess();
            }
        }

    }
}
