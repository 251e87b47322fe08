/*
 * RxJava Action whose kind selects one step of clearing user data, run against a SettingsViewModel
 * target. Kind 0 resets the selected face id to "Original", kind 1 deletes all stored faces, and
 * kind 5 recursively deletes the video and image directories. Kinds 2, 3, 4 and 6 record
 * breadcrumbs, and kind 6 also posts a successful erased result. Any other kind throws
 * NullPointerException.
 */
package unnamed;

import io.reactivex.functions.Action;
import kotlin.io.FilesKt;

import video.reface.apA.RefaceAppKt;
import video.reface.apA.profile.SettingsViewModel;
import video.reface.apA.util.LiveResult;

public final class SettingsCleanupAction implements Action {
    public final int kind;
    public final Object target;

    @Override // io.reactivex.functions.Action
    public final void run() throws Exception {
        int i = this.kind;
        if (i != 0) {
            if (i == 1) {
                RefaceAppKt.refaceApp((SettingsViewModel) this.target).getFaceStorage().deleteAll();
                return;
            } else if (i != 2) {
                if (i == 3) {
                    // Breadcrumbs take the target's runtime simple class name as their first
                    // argument.
                    String simpleName = ((SettingsViewModel) this.target).getClass().getSimpleName();
                    RefaceAppKt.breadcrumb(simpleName, "favorites db cleaned");
                    return;
                } else if (i == 4) {
                    String simpleName = ((SettingsViewModel) this.target).getClass().getSimpleName();
                    RefaceAppKt.breadcrumb(simpleName, "erase user data request succeeded");
                    return;
                } else if (i != 5) {
                    if (i == 6) {
                        String simpleName = ((SettingsViewModel) this.target).getClass().getSimpleName();
                        RefaceAppKt.breadcrumb(simpleName, "personal data erased");
                        ((SettingsViewModel) this.target).getErased().postValue(new LiveResult.Success<>(Boolean.TRUE));
                        return;
                    }
                    throw null;
                } else if (!FilesKt.deleteRecursively(RefaceAppKt.videoDir(RefaceAppKt.refaceApp((SettingsViewModel) this.target))) || !FilesKt.deleteRecursively(RefaceAppKt.imageDir(RefaceAppKt.refaceApp((SettingsViewModel) this.target)))) {
                    throw new Exception("cannot cleanup videos dir");
                } else {
                    String simpleName = ((SettingsViewModel) this.target).getClass().getSimpleName();
                    RefaceAppKt.breadcrumb(simpleName, "videos dir cleaned");
                    return;
                }
            } else {
                String simpleName = ((SettingsViewModel) this.target).getClass().getSimpleName();
                RefaceAppKt.breadcrumb(simpleName, "faces db cleaned");
                return;
            }
        }
        // Kind 0 lands here and resets the stored face selection.
        RefaceAppKt.refaceApp((SettingsViewModel) this.target).getPrefs().setSelectedFaceId("Original");
    }

    public SettingsCleanupAction(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
