/*
 * Wraps a stored object as a no-argument Kotlin function that returns Unit, and the kind fixed at
 * construction decides what invoke does. Kinds 0 to 4 and kind 6 call the stored function, and
 * kind 5 finishes the stored activity.
 */
package unnamed;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActionLambda extends Lambda<Unit> implements Function0<Unit> {
    // Selects which of the merged actions this instance runs.
    public final int kind;
    /**
     * Must be a Function0 for every kind except 5, where it must be an Activity; a mismatch makes
     * the cast in invoke throw ClassCastException.
     */
    public final Object target;

    public ActionLambda(int i, Object obj) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                ((Function0) this.target).invoke();
                break;
            case 1:
                ((Function0) this.target).invoke();
                break;
            case 2:
                ((Function0) this.target).invoke();
                break;
            case 3:
                ((Function0) this.target).invoke();
                break;
            case 4:
                ((Function0) this.target).invoke();
                break;
            case 5:
                ((Activity) this.target).finish();
                break;
            case 6:
                ((Function0) this.target).invoke();
                break;
            // A kind outside 0 to 6 throws NullPointerException, because throwing null does that.
            default:
                throw null;
        }
        return Unit.INSTANCE;
    }
}
