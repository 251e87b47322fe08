/*
 * An Rx Action whose run does nothing for kinds 0 and 1; DEFAULT and ALTERNATE are shared
 * instances for places that need an Action but no work.
 */
package unnamed;

import io.reactivex.functions.Action;

public final class NoOpAction implements Action {
    public static final NoOpAction DEFAULT = new NoOpAction(0);
    public static final NoOpAction ALTERNATE = new NoOpAction(1);
    public final int kind;

    public NoOpAction(int i) {
        this.kind = i;
    }

    @Override // io.reactivex.functions.Action
    public final void run() {
        switch (this.kind) {
            case 0:
            case 1:
                // Both variants do nothing.
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
