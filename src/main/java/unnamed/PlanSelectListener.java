package unnamed;

import android.view.View;

import video.reface.apA.billing.BuyActivity;
import video.reface.apA.billing.BuyActivity$onCreate$4;

/**
 * Plan buttons on the buy screen: kind 0 selects plan 1 and kind 1 selects plan 2.
 */
public final class PlanSelectListener implements View.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object target;

    public PlanSelectListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                BuyActivity$onCreate$4 onCreateListener = (BuyActivity$onCreate$4) obj;
                // currentPlan is set before the selector is redrawn, so the stored plan and the
                // highlighted plan always match.
                onCreateListener.currentPlan.element = 1;
                BuyActivity._access$updateSelector(onCreateListener.activity, 1);
                return;
            case 1:
                BuyActivity$onCreate$4 onCreateListener2 = (BuyActivity$onCreate$4) obj;
                onCreateListener2.currentPlan.element = 2;
                BuyActivity._access$updateSelector(onCreateListener2.activity, 2);
                return;
            default:
                throw null;
        }
    }
}
