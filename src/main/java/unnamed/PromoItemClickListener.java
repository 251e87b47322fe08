/*
 * Click handler for a promo item. Kind 0 passes the item's promo to its listener as a face change
 * request. Kind 1 asks the listener to run a swap with the promo's face and promo.
 */
package unnamed;

import android.view.View;

import video.reface.apA.home.tab.RunSwapPromoParams;
import video.reface.apA.home.tab.items.PromoItem;

public final class PromoItemClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object target;

    public PromoItemClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                PromoItem promoItem = (PromoItem) this.target;
                promoItem.getListener().onFaceChangeClickListener(promoItem.getPromo().getPromo());
                return;
            case 1:
                PromoItem promoItem2 = (PromoItem) this.target;
                // Both values come from the same getPromo() result, so the swap pairs the face
                // with the promo it belongs to.
                promoItem2.getListener().onPromoClick(new RunSwapPromoParams(promoItem2.getPromo().getFace(), promoItem2.getPromo().getPromo()));
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
