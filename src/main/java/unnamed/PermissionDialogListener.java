/*
 * Buttons of a dialog shown over NewImageActivity. Kind 0 opens the system app-details settings
 * page, where the app's settings, including permissions, can be changed. Kind 1 closes the
 * activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import video.reface.apA.newimage.NewImageActivity;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object target;

    public PermissionDialogListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The package name is a fixed string, so it must match the installed application
                // id for the correct settings page to open.
                intent.setData(Uri.fromParts("package", "video.reface.apA", null));
                ((NewImageActivity) obj).startActivity(intent);
                return;
            case 1:
                ((NewImageActivity) obj).finish();
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
