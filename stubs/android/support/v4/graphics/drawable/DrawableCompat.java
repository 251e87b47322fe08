// Stand-in for the support library's DrawableCompat, called by ratingdialog 1.0.8: hands the call to androidx's class, as Jetifier maps it.
package android.support.v4.graphics.drawable;

import android.graphics.drawable.Drawable;

public final class DrawableCompat {
    private DrawableCompat() {
    }

    public static void setTint(Drawable drawable, int tint) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(drawable, tint);
    }
}
