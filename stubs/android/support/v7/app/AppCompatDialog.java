// Stand-in for the support library's AppCompatDialog, base of ratingdialog 1.0.8's RatingDialog: androidx's class under the old name, as Jetifier maps it.
package android.support.v7.app;

import android.content.Context;

public class AppCompatDialog extends androidx.appcompat.app.AppCompatDialog {
    public AppCompatDialog(Context context) {
        super(context);
    }
}
