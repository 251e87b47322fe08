/*
 * Runnable that looks up the progressElements Group in a BuyActivity target and passes visibility
 * 8 to it. Kinds 0 and 1 do exactly the same thing.
 */
package unnamed;

import androidx.constraintlayout.widget.Group;

import video.reface.apA.R;
import video.reface.apA.billing.BuyActivity;

public final class BuyProgressHider implements Runnable {
    public final int kind;
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                Group group = (Group) ((BuyActivity) this.target).findViewById(R.id.progressElements);
                group.setVisibility(8);
                return;
            }
            // Any other kind throws NullPointerException here when run, not when the object is
            // built.
            throw null;
        }
        Group group = (Group) ((BuyActivity) this.target).findViewById(R.id.progressElements);
        group.setVisibility(8);
    }

    public BuyProgressHider(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
