/*
 * Function0 acting on the activity that hosts a GifGalleryFragment target. Kind 0 finishes that
 * activity if the fragment is attached to one. Kind 1 finishes it and then starts a new activity
 * from the host's launching Intent, so the screen is opened again. Other kinds throw
 * NullPointerException.
 */
package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import video.reface.apA.addgif.GifGalleryFragment;

public final class GifGalleryRestartAction extends Lambda<Unit> implements Function0<Unit> {
    public final int kind;
    public final Object target;

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                Activity activity = ((GifGalleryFragment) this.target).getActivity();
                // getActivity can return null when the fragment is not attached, so finish is
                // skipped in that case.
                if (activity != null) {
                    activity.finish();
                }
                Fragment gifGalleryFragment = (GifGalleryFragment) this.target;
                Activity currentActivity = gifGalleryFragment.getActivity();
                // The host is read again here, and its launching Intent is passed to the
                // fragment's own startActivity; with no host the argument is null.
                gifGalleryFragment.startActivity(currentActivity != null ? currentActivity.getIntent() : null);
                return unit;
            }
            throw null;
        }
        Activity activity = ((GifGalleryFragment) this.target).getActivity();
        if (activity != null) {
            activity.finish();
        }
        return unit;
    }

    public GifGalleryRestartAction(int i, Object obj) {
        super(0);
        this.kind = i;
        this.target = obj;
    }
}
