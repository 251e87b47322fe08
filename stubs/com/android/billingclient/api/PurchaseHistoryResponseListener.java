// Stand-in for Play Billing's PurchaseHistoryResponseListener: the purchase history of a product type.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records);
}
