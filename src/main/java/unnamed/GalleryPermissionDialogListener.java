package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import video.reface.apA.newimage.ImageGalleryActivity;

/**
 * Dialog click listener for an ImageGalleryActivity target: kind 0 opens the system
 * application-details settings screen for the package named in the Uri, kind 1 finishes the
 * activity, and other kinds throw NullPointerException. The dialog and button index are ignored.
 */
public final class GalleryPermissionDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.kind;
        if (mode != 0) {
            if (mode == 1) {
                ((ImageGalleryActivity) this.target).finish();
            } else {
                throw null;
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Uri.fromParts builds a "package:" URI with no fragment, which tells the settings
            // action which app's details to show.
            intent.setData(Uri.fromParts("package", "video.reface.apA", null));
            ((ImageGalleryActivity) this.target).startActivity(intent);
        }
    }

    public GalleryPermissionDialogListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }
}
