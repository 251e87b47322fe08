/*
 * Kotlin Function0 whose kind picks an action on a CameraFragment target: kind 0 tells the
 * fragment's listener to close the camera, kind 1 asks the fragment to create its camera and
 * preview, and any other kind throws NullPointerException.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import video.reface.apA.newimage.CameraFragment;

public final class CameraFragmentAction extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                ((CameraFragment) this.target).createCameraAndPreview();
                return unit;
            }
            throw null;
        }
        CameraFragment.Listener listener = ((CameraFragment) this.target).getListener();
        // With no listener set, kind 0 does nothing and still returns Unit.
        if (listener != null) {
            listener.cameraClose();
        }
        return unit;
    }

    public CameraFragmentAction(int i, Object obj) {
        // super(0) declares zero parameters, matching Function0.
        super(0);
        this.kind = i;
        this.target = obj;
    }
}
