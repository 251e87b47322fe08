// Stand-in for Play Billing's client, an unpaid store: products described from their ids (or as a test put them in TestBilling), no purchases unless a test adds one, every purchase flow cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener l) {
        // Always reports OK and never calls onBillingServiceDisconnected, where Play Billing binds
        // to the store's service and can fail to connect.
        main.post(() -> l.onBillingSetupFinished(ok()));
    }

    public BillingResult isFeatureSupported(String feature) {
        // OK for any feature, unlike Play Billing, which can answer FEATURE_NOT_SUPPORTED.
        return ok();
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        return new Purchase.PurchasesResult(ok(), TestBilling.purchases(type));
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Purchase p : TestBilling.purchases(type)) {
                records.add(new PurchaseHistoryRecord(p.getOriginalJson(), p.getSignature()));
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> l.onPurchaseHistoryResponse(ok(), records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : TestBilling.skuDetails) {
            if (params.skus.contains(d.getSku()) && (params.type == null || params.type.equals(d.getType()))) {
                found.add(d);
            }
        }
        // Other products are described from their ids, whose last number is the price in cents
        // (..._1999 costs 19.99 USD).
        for (String sku : params.skus) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d+)$").matcher(sku);
            boolean listed = false;
            for (SkuDetails d : found) listed |= d.getSku().equals(sku);
            if (!listed && m.find()) {
                long cents = Long.parseLong(m.group(1));
                try {
                    // Micros are cents times 10,000, so 1999 cents gives 19,990,000.
                    found.add(new SkuDetails(new org.json.JSONObject().put("productId", sku).put("type", params.type)
                        .put("price", String.format(java.util.Locale.US, "$%d.%02d", cents / 100, cents % 100))
                        .put("price_amount_micros", cents * 10_000).put("price_currency_code", "USD").toString()));
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        main.post(() -> l.onSkuDetailsResponse(ok(), found));
    }

    /** Opens no store screen: the flow ends as if the user closed it. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(
            new BillingResult(BillingResponseCode.USER_CANCELED, "no store here: flow cancelled"), null));
        return ok();
    }

    /**
     * Only checks that the token is listed; the stored purchase keeps its acknowledged flag, where
     * Play Billing marks it acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        boolean owned = false;
        for (String type : new String[] {SkuType.INAPP, SkuType.SUBS}) {
            for (Purchase p : TestBilling.purchases(type)) {
                owned |= p.getPurchaseToken().equals(params.token);
            }
        }
        BillingResult r = owned ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token");
        main.post(() -> l.onAcknowledgePurchaseResponse(r));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Checks nothing, where Play Billing's build() throws without a listener or without
         * enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
