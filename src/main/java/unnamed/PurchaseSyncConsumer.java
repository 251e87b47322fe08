/*
 * Consumer of BillingEvent with two shared instances: syncPurchases (kind 0) asks the shared
 * Purchases instance to sync purchases on every event, and ignoreEvents (kind 1) does nothing.
 * Neither reads the event.
 */
package unnamed;

import com.revenuecat.purchases.Purchases;

import io.reactivex.functions.Consumer;

import video.reface.apA.billing.BillingEvent;

public final class PurchaseSyncConsumer<T> implements Consumer<BillingEvent> {
    public static final PurchaseSyncConsumer<Object> ignoreEvents = new PurchaseSyncConsumer<>(1);
    public static final PurchaseSyncConsumer<Object> syncPurchases = new PurchaseSyncConsumer<>(0);
    public final int kind;

    @Override // io.reactivex.functions.Consumer
    public final void accept(BillingEvent billingEvent) {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                // event is ignored
            } else {
                // Only reachable for a kind other than 0 or 1, which throws NullPointerException.
                throw null;
            }
        } else {
            Purchases.Companion.getSharedInstance().syncPurchases();
        }
    }

    public PurchaseSyncConsumer(int i) {
        this.kind = i;
    }
}
