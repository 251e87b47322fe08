// Stand-in test hook for the Play Billing stand-in: only a test's own call adds products or purchases.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TestBilling {
    static final List<SkuDetails> skuDetails = new CopyOnWriteArrayList<>();
    private static final Map<String, List<Purchase>> purchases = new ConcurrentHashMap<>();

    private TestBilling() {}

    /** The store then answers sku details queries for this product. */
    public static void addSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    /** The store then lists this purchase for its type (BillingClient.SkuType). */
    public static void addPurchase(String type, Purchase purchase) {
        purchases.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(purchase);
    }

    /** Back to an empty store. */
    public static void reset() {
        skuDetails.clear();
        purchases.clear();
    }

    static List<Purchase> purchases(String type) {
        List<Purchase> list = purchases.get(type);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
