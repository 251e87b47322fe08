/*
 * Dialog click listener that invokes a Function0 target when a button is pressed. Kinds 0 and 1
 * both do this and ignore the dialog and the button index.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.kind;
        if (mode != 0) {
            if (mode == 1) {
                ((Function0) this.target).invoke();
            } else {
                // Other kinds throw NullPointerException on click.
                throw null;
            }
        } else {
            ((Function0) this.target).invoke();
        }
    }

    public DialogConfirmListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
