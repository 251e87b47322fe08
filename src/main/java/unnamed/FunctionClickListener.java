/*
 * A dialog button listener that ignores which dialog and button fired it and only runs the stored
 * no-argument function; kinds 0 and 1 behave the same.
 */
package unnamed;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

public final class FunctionClickListener implements DialogInterface.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object callback;

    /**
     * The callback must be a Function0, or the click throws ClassCastException.
     */
    public FunctionClickListener(int i, Object obj) {
        this.kind = i;
        this.callback = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ((Function0) this.callback).invoke();
                return;
            case 1:
                ((Function0) this.callback).invoke();
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
