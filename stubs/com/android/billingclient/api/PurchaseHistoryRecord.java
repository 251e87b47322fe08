// Stand-in for Play Billing's PurchaseHistoryRecord: one past purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseHistoryRecord {
    private final JSONObject json;

    public PurchaseHistoryRecord(String json, String signature) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
