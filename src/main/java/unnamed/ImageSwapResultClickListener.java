/*
 * Handles the buttons of the swap result screen, where caption text may have been added. Kind 0
 * closes the screen, kind 1 shows the content warning dialog, kind 2 saves and kind 3 shares. Kind
 * 4 logs a tap and opens the text editor, and kind 5 reopens the editor only when texts exist.
 * Every analytics event starts from the activity's eventData map and adds the added text or a
 * source. Save, share and edit also pass the map through addTextPosition before logging.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import video.reface.apA.RefaceAppKt;
import video.reface.apA.analytics.data.ImageEventData;
import video.reface.apA.meme.SwappedImage;
import video.reface.apA.share.ShareDialog;
import video.reface.apA.swap.ImageSwapResultActivity;
import video.reface.apA.ugc.UgcParams;
import video.reface.apA.ugc.UgcTestWarningDialog;

public final class ImageSwapResultClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object target;

    public ImageSwapResultClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ((ImageSwapResultActivity) obj).finish();
                return;
            case 1:
                ImageSwapResultActivity imageSwapResultActivity = (ImageSwapResultActivity) obj;
                String str = ImageSwapResultActivity.TAG;
                String addedText = imageSwapResultActivity.getAddedText();
                ImageEventData imageEventData = ((ImageSwapResultActivity) obj).eventData;
                // Each plus returns a new map, and a later pair replaces an existing key. For
                // example, event data {a=1} becomes {a=1, source=image, text_added=<added text>}.
                Map<String, ? extends Object> eventMap = MapsKt.plus(MapsKt.plus(imageEventData.toMap(), new Pair<>("source", "image")), new Pair<>("text_added", addedText));
                RefaceAppKt.refaceApp((ImageSwapResultActivity) obj).getAnalyticsDelegate().defaults.logEvent("content_dots_tap", eventMap);
                String dialogTag = UgcTestWarningDialog.TAG;
                FragmentManager supportFragmentManager = ((ImageSwapResultActivity) obj).getSupportFragmentManager();
                SwappedImage swappedImage = ((ImageSwapResultActivity) obj).swappedImage;
                String imageId = swappedImage.getImageId();
                // The dialog gets the same map that was logged, content type "image" and the
                // swapped image's id.
                UgcTestWarningDialog.show(supportFragmentManager, new UgcParams("image", imageId, eventMap));
                return;
            case 2:
                RefaceAppKt.breadcrumb(ImageSwapResultActivity.TAG, "save clicked");
                ImageSwapResultActivity imageSwapResultActivity2 = (ImageSwapResultActivity) obj;
                String addedText2 = imageSwapResultActivity2.getAddedText();
                ImageEventData imageEventData2 = imageSwapResultActivity2.eventData;
                // toMutableMap makes a mutable copy that is handed to addTextPosition, so anything
                // that call puts in it is part of the logged event.
                Map saveEventMap = MapsKt.toMutableMap(MapsKt.plus(imageEventData2.toMap(), new Pair<>("text_added", addedText2)));
                imageSwapResultActivity2.addTextPosition(saveEventMap);
                imageSwapResultActivity2.getAnalyticsDelegate().defaults.logEvent("image_reface_save_tap", saveEventMap);
                // onSave hands the bitmap save to checkAndGetPermissions instead of starting it
                // directly.
                imageSwapResultActivity2.onSave();
                return;
            case 3:
                RefaceAppKt.breadcrumb(ImageSwapResultActivity.TAG, "share clicked");
                // Unlike save, share shows its dialog first and only then builds and logs the
                // event.
                new ShareDialog().show(((ImageSwapResultActivity) obj).getSupportFragmentManager(), (String) null);
                String addedText3 = ((ImageSwapResultActivity) obj).getAddedText();
                ImageEventData imageEventData3 = ((ImageSwapResultActivity) obj).eventData;
                Map shareEventMap = MapsKt.toMutableMap(MapsKt.plus(imageEventData3.toMap(), new Pair<>("text_added", addedText3)));
                ((ImageSwapResultActivity) obj).addTextPosition(shareEventMap);
                ((ImageSwapResultActivity) obj).getAnalyticsDelegate().defaults.logEvent("image_reface_share_tap", shareEventMap);
                return;
            case 4:
                ImageSwapResultActivity imageSwapResultActivity3 = (ImageSwapResultActivity) obj;
                String str2 = ImageSwapResultActivity.TAG;
                // The event depends on whether a meme is already showing. With one, it is an edit
                // tap that includes text positions. Without one, it is an add tap with no
                // positions.
                if (imageSwapResultActivity3.isMemeShowed()) {
                    ImageEventData imageEventData4 = imageSwapResultActivity3.eventData;
                    Map editEventMap = MapsKt.toMutableMap(MapsKt.plus(imageEventData4.toMap(), new Pair<>("source", "image_reface")));
                    imageSwapResultActivity3.addTextPosition(editEventMap);
                    imageSwapResultActivity3.getAnalyticsDelegate().defaults.logEvent("edit_text_button_tap", editEventMap);
                } else {
                    imageSwapResultActivity3.getAnalyticsDelegate().defaults.logEvent("add_text_button_tap", MapsKt.plus(imageSwapResultActivity3.eventData.toMap(), new Pair<>("source", "image_reface")));
                }
                ((ImageSwapResultActivity) obj).showMemeActivity();
                return;
            case 5:
                ImageSwapResultActivity imageSwapResultActivity4 = (ImageSwapResultActivity) obj;
                // When the meme texts are null the click is ignored; only existing texts reopen
                // the editor.
                if (imageSwapResultActivity4.getMemeTexts() != null) {
                    imageSwapResultActivity4.showMemeActivity();
                    return;
                }
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
