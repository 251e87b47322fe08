package app.ads;

import app.bridge.AdUnitRegistry;
import app.listeners.BannerListener;
import app.listeners.InterstitialListener;
import app.listeners.product.ApiCallback;
import app.listeners.product.ProductApiCallback;
import app.listeners.product.ProductHolder;
import app.model.AdType;
import app.model.DemandSource;
import app.model.LoadState;

/**
 * The ad SDK's side of the ad products: the units it registered (registry.createUnit) with their listeners. Handed to
 * the web controller with commands, it gets the page's results back.
 */
public class AdManager implements ApiCallback, ProductApiCallback, ProductHolder {
    public final AdUnitRegistry registry = new AdUnitRegistry();

    public DemandSource getUnit(AdType type, String id) {
        return registry.getUnit(type, id);
    }

    public BannerListener getBannerListener(DemandSource unit) {
        return unit != null && unit.listener instanceof BannerListener ? (BannerListener) unit.listener : null;
    }

    public InterstitialListener getInterstitialListener(DemandSource unit) {
        return unit != null && unit.listener instanceof InterstitialListener ? (InterstitialListener) unit.listener : null;
    }

    /**
     * Marks the unit failed (its state becomes LoadState.Failed's ordinal).
     */
    public void onProductInitFailed(AdType type, String id, String message) {
        DemandSource unit = getUnit(type, id);
        if (unit != null) {
            unit.setState(LoadState.Failed.ordinal());
        }
    }
}
