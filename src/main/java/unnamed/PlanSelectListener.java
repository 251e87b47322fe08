/*
 * Switches the selected plan on BuyActivity: kind 0 selects plan 1 and kind 1 selects plan 2. Each
 * click stores the plan first and then refreshes the selector with the same number, so the two
 * stay in step.
 */
package unnamed;

import android.view.View;

import video.reface.apA.billing.BuyActivity;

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
                BuyActivity activity = (BuyActivity) obj;
                activity.setCurrentPlan(1);
                activity.updateSelector(1);
                return;
            case 1:
                BuyActivity activity2 = (BuyActivity) obj;
                activity2.setCurrentPlan(2);
                activity2.updateSelector(2);
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
