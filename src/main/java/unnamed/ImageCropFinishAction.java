/*
 * Function0 that finishes an ImageCropActivity target and returns Unit. Kinds 0 and 1 behave
 * identically, and any other kind throws NullPointerException when invoked.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import video.reface.apA.newimage.ImageCropActivity;

public final class ImageCropFinishAction extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ((ImageCropActivity) this.target).finish();
                return unit;
            }
            throw null;
        }
        ((ImageCropActivity) this.target).finish();
        return unit;
    }

    public ImageCropFinishAction(int i, Object obj) {
        // Zero parameters, as Function0 requires.
        super(0);
        this.kind = i;
        this.target = obj;
    }
}
