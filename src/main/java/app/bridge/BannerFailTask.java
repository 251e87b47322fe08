/*
 * Reports a failed banner load to that banner's listener. run looks up the banner demand source by
 * name through the product callback cast to AdManager, then hands the failure message to the
 * listener registered for that unit.
 */
package app.bridge;

import app.ads.AdManager;
import app.listeners.BannerListener;
import app.listeners.product.ProductApiCallback;
import app.model.AdType;
import app.model.DemandSource;

public class BannerFailTask implements Runnable {

    public final MobileController.JsCallbacks callbacks;
    public final String message;
    public final String adName;

    public BannerFailTask(MobileController.JsCallbacks owner, String data, String unit) {
        callbacks = owner;
        message = data;
        adName = unit;
    }

    @Override
    public void run() {
        MobileController mobileController = callbacks.mobileController;
        String abort = message;

        // A null message is replaced by a generic apology text, so the listener always receives a
        // non-null string.
        if (null == abort) {
            abort = "We're sorry, some error occurred. we will investigate it";
        }

        ProductApiCallback apiCallback = mobileController.productApiCallback;
        AdManager product = (AdManager) apiCallback;
        DemandSource unit = product.getUnit(AdType.Banner, adName);
        // If no banner unit has this name, or the unit has no listener, the failure is dropped
        // without any report.
        if (null != unit) {
            BannerListener listener = product.getBannerListener(unit);
            if (null != listener) {
                listener.onBannerLoadFail(abort);
            }
        }
    }
}
