/*
 * Handles the buttons of the image swap screen, and the kind picks the button. Kind 0 closes the
 * activity, kind 1 opens the content warning dialog, kind 2 saves and kind 3 shares. Each of the
 * last three logs an analytics event before acting. The target must be the ImageSwapActivity.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import video.reface.apA.RefaceAppKt;
import video.reface.apA.data.Image;
import video.reface.apA.share.ShareDialog;
import video.reface.apA.swap.ImageSwapActivity;
import video.reface.apA.ugc.UgcParams;
import video.reface.apA.ugc.UgcTestWarningDialog;

public final class ImageSwapClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object target;

    public ImageSwapClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((ImageSwapActivity) obj).finish();
                return;
            case 1:
                ImageSwapActivity imageSwapActivity = (ImageSwapActivity) obj;
                String str = ImageSwapActivity.TAG;
                // plus returns a new map in which "source" is "image", replacing any "source"
                // value the event data already held.
                Map<String, ? extends Object> eventData = MapsKt.plus(imageSwapActivity.getEventData().toMap(), new Pair<>("source", "image"));
                RefaceAppKt.refaceApp((ImageSwapActivity) obj).getAnalyticsDelegate().defaults.logEvent("content_dots_tap", eventData);
                String dialogTag = UgcTestWarningDialog.TAG;
                FragmentManager supportFragmentManager = ((ImageSwapActivity) obj).getSupportFragmentManager();
                Image image = ((ImageSwapActivity) obj).image;
                String imageId = image.getImageId();
                // The dialog receives the same map that was logged, along with content type
                // "image" and the id of the activity's current image.
                UgcTestWarningDialog.show(supportFragmentManager, new UgcParams("image", imageId, eventData));
                return;
            case 2:
                RefaceAppKt.breadcrumb(ImageSwapActivity.TAG, "save clicked");
                ImageSwapActivity imageSwapActivity2 = (ImageSwapActivity) obj;
                // The tap is logged with the unmodified event data before onSave runs.
                imageSwapActivity2.getAnalyticsDelegate().defaults.logEvent("image_reface_save_tap", imageSwapActivity2.getEventData());
                imageSwapActivity2.onSave();
                return;
            case 3:
                RefaceAppKt.breadcrumb(ImageSwapActivity.TAG, "share clicked");
                ((ImageSwapActivity) obj).getAnalyticsDelegate().defaults.logEvent("image_reface_share_tap", ((ImageSwapActivity) obj).getEventData());
                // A null tag adds the share dialog without a tag, so it cannot be looked up by tag
                // later.
                new ShareDialog().show(((ImageSwapActivity) obj).getSupportFragmentManager(), (String) null);
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
