/*
 * Sends a product initialization failure to the matching listener. For rewarded video,
 * interstitial and banner, the failure goes to the product holder cast to AdManager. For offerwall
 * and offerwall credits, it goes to the mobile controller's offerwall listener. Other product
 * types are ignored.
 */
package app.bridge;

import android.text.TextUtils;

import app.ads.AdManager;
import app.listeners.product.ProductHolder;
import app.model.AdType;
import app.model.DemandSource;

public class InitFailTask implements Runnable {

    public final MobileController owner;
    public final AdType adProduct;
    public final DemandSource adUnit;
    public final String message;

    public InitFailTask(MobileController mobileController, AdType product, DemandSource unit, String msg) {
        owner = mobileController;
        adProduct = product;
        adUnit = unit;
        message = msg;
    }

    @Override
    public void run() {
        if(AdType.RewardedVideo == adProduct
                || AdType.Interstitial == adProduct
                || AdType.Banner == adProduct) {
            DemandSource unit = adUnit;
            // An ad product is reported only when a demand source with a non-empty id is given,
            // because that id is passed on to onProductInitFailed.
            if(null != unit && !TextUtils.isEmpty(unit.id)) {
                MobileController mobileController = owner;
                ProductHolder productHolder = mobileController.getProductHolder(adProduct);
                StringBuilder n = new StringBuilder().append("onAdProductInitFailed (message:")
                        .append(message).append(")(").append(this.adProduct).append(")");
                n.toString();
                // Without a product holder for this type, nothing is reported.
                if(null != productHolder) {
                    ((AdManager) productHolder).onProductInitFailed(adProduct, adUnit.id, message);
                }
            }
        } else if (AdType.OfferWall == adProduct) {
            // Offerwall failures carry only the message; no demand source is needed for them.
            owner.offerwallListener.onOfferwallInitFail(message);
        } else if(AdType.OfferWallCredits == adProduct) {
            owner.offerwallListener.onGetOWCreditsFailed(message);
        }
    }
}
