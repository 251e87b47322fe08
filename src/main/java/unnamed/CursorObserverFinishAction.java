/*
 * Function0 acting on an ImageGalleryActivity target. Kind 0 only finishes the activity; kind 1
 * finishes it and then starts a new activity with the Intent that launched it, so the screen is
 * opened again.
 */
package unnamed;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import video.reface.apA.newimage.ImageGalleryActivity;

public final class CursorObserverFinishAction extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ((ImageGalleryActivity) this.target).finish();
                Activity activity = (ImageGalleryActivity) this.target;
                activity.startActivity(activity.getIntent());
                return unit;
            }
            // Any other kind throws NullPointerException when invoked.
            throw null;
        }
        ((ImageGalleryActivity) this.target).finish();
        return unit;
    }

    public CursorObserverFinishAction(int i, Object obj) {
        // Zero parameters, as Function0 requires.
        super(0);
        this.kind = i;
        this.target = obj;
    }
}
