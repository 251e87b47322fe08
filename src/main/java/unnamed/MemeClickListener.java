/*
 * Handles the three buttons of the caption editor on ImageMemActivity. Kind 0 closes the screen.
 * Kind 1 asks to confirm clearing the text and logs the tap. Kind 2 draws the top and bottom
 * captions onto a copy of the original bitmap, stores it in the shared memory cache under
 * MEME_CACHED_IMAGE_KEY, and returns RESULT_OK with the caption texts. The activity's
 * isTopEditorEmpty and isBottomEditorEmpty flags steer kinds 0 and 2.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.reface.video.widgets.AutoFitEditText;

import com.google.android.material.imageview.ShapeableImageView;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import video.reface.apA.R;
import video.reface.apA.analytics.data.ImageEventData;
import video.reface.apA.meme.ImageMemActivity;
import video.reface.apA.meme.ClearTextButtonClickListener;
import video.reface.apA.meme.ClearTextButtonNoOpListener;
import video.reface.apA.meme.MemeTexts;
import video.reface.apA.util.bitmap.BitmapCache;

public final class MemeClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers this instance runs.
    public final int kind;
    public final Object target;

    public MemeClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ImageMemActivity imageMemActivity = (ImageMemActivity) obj;
                // The screen closes at once only when both editors are empty; if either holds
                // text, closeButton handles the close instead.
                if (imageMemActivity.isTopEditorEmpty && imageMemActivity.isBottomEditorEmpty) {
                    imageMemActivity.finishAfterTransition();
                    return;
                } else {
                    imageMemActivity.closeButton();
                    return;
                }
            case 1:
                ImageMemActivity imageMemActivity2 = (ImageMemActivity) obj;
                String string = imageMemActivity2.getString(R.string.dialog_clear);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                int color = ContextCompat.getColor(imageMemActivity2, R.color.colorOrange);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                // The builder is new, so length is 0 and the span covers exactly the appended
                // label; a 5-character label is coloured over 0 to 5. Flag 17 is
                // SPAN_INCLUSIVE_EXCLUSIVE.
                int length = spannableStringBuilder.length();
                spannableStringBuilder.append((CharSequence) string);
                spannableStringBuilder.setSpan(foregroundColorSpan, length, spannableStringBuilder.length(), 17);
                SpannedString spannedString = new SpannedString(spannableStringBuilder);
                // Cancel uses a no-op listener and the orange positive button hands off to
                // ClearTextButtonClickListener. The event below is logged when the dialog opens,
                // not when the user confirms.
                new AlertDialog.Builder(imageMemActivity2).setTitle(R.string.meme_clear_dialog_title).setMessage(R.string.meme_clear_dialog_message).setNegativeButton(R.string.dialog_cancel, ClearTextButtonNoOpListener.INSTANCE).setPositiveButton(spannedString, new ClearTextButtonClickListener(imageMemActivity2)).create().show();
                // mode separates editing an existing meme from adding new text.
                String str2 = imageMemActivity2.isEditMeme ? "edit_text" : "add_text";
                ImageEventData imageEventData = imageMemActivity2.eventData;
                Map eventMap = MapsKt.toMutableMap(MapsKt.plus(MapsKt.plus(imageEventData.toMap(), new Pair<>("source", "image_reface")), new Pair<>("mode", str2)));
                String textsPositions = imageMemActivity2.toTextsPositions();
                // text_position is added only when toTextsPositions returns non-null, so the event
                // can lack that key.
                if (textsPositions != null) {
                    eventMap.put("text_position", textsPositions);
                }
                imageMemActivity2.getAnalyticsDelegate().defaults.logEvent("clear_text_button_tap", eventMap);
                return;
            case 2:
                ImageMemActivity imageMemActivity3 = (ImageMemActivity) obj;
                Objects.requireNonNull(imageMemActivity3);
                Intent intent = new Intent();
                // With both editors empty, the cached image is dropped and RESULT_OK is returned
                // with an empty intent, so the caller gets no meme_texts_key extra.
                if (imageMemActivity3.isTopEditorEmpty && imageMemActivity3.isBottomEditorEmpty) {
                    BitmapCache.memoryCache.remove("MEME_CACHED_IMAGE_KEY");
                    imageMemActivity3.setResult(-1, intent);
                    imageMemActivity3.finishAfterTransition();
                    return;
                }
                Resources resources = imageMemActivity3.getResources();
                float f = resources.getDisplayMetrics().density;
                float dimension = imageMemActivity3.getResources().getDimension(R.dimen.meme_paint_stroke_width);
                Bitmap bitmap = imageMemActivity3.originalBitmap;
                // These ratios convert view coordinates to bitmap pixels. For example, a 1080 px
                // wide bitmap shown in a 540 px view gives 2.0.
                float width = ((float) bitmap.getWidth()) / ((float) ((ShapeableImageView) imageMemActivity3.findViewById(R.id.imageMeme)).getWidth());
                Bitmap bitmap2 = imageMemActivity3.originalBitmap;
                float height = ((float) bitmap2.getHeight()) / ((float) ((ShapeableImageView) imageMemActivity3.findViewById(R.id.imageMeme)).getHeight());
                Bitmap bitmap3 = imageMemActivity3.originalBitmap;
                int width2 = bitmap3.getWidth();
                Bitmap bitmap4 = imageMemActivity3.originalBitmap;
                int height2 = bitmap4.getHeight();
                Bitmap bitmap5 = imageMemActivity3.originalBitmap;
                // The copy has the original's size and config, and the original is drawn at the
                // origin, so text is drawn on the copy and never on originalBitmap.
                Bitmap createBitmap = Bitmap.createBitmap(width2, height2, bitmap5.getConfig());
                Bitmap bitmap6 = imageMemActivity3.originalBitmap;
                new Canvas(createBitmap).drawBitmap(bitmap6, 0.0f, 0.0f, null);
                // The top offset is 8 × height ratio × density and the bottom offset is -10 ×
                // height ratio × density. A ratio of 2 with density 3 gives 48 and -60. Text is
                // uppercased in the default locale before drawing.
                imageMemActivity3.drawTextToBitmap(createBitmap, String.valueOf(((AutoFitEditText) imageMemActivity3.findViewById(R.id.topEditView)).getText()).toUpperCase(Locale.getDefault()), ((AutoFitEditText) imageMemActivity3.findViewById(R.id.topEditView)).getTextSize(), dimension, 8.0f * height * f, width);
                imageMemActivity3.drawTextToBitmap(createBitmap, String.valueOf(((AutoFitEditText) imageMemActivity3.findViewById(R.id.bottomEditView)).getText()).toUpperCase(Locale.getDefault()), ((AutoFitEditText) imageMemActivity3.findViewById(R.id.bottomEditView)).getTextSize(), dimension, height * -10.0f * f, width);
                // The rendered bitmap stays in the shared cache under this key after the activity
                // finishes.
                BitmapCache.memoryCache.put("MEME_CACHED_IMAGE_KEY", createBitmap);
                String topText = StringsKt.trim(String.valueOf(((AutoFitEditText) imageMemActivity3.findViewById(R.id.topEditView)).getText())).toString();
                String bottomText = StringsKt.trim(String.valueOf(((AutoFitEditText) imageMemActivity3.findViewById(R.id.bottomEditView)).getText())).toString();
                // The extra carries the trimmed text as typed, not uppercased. It is added only if
                // at least one part is non-empty, in top-then-bottom order, and an empty part
                // stays an empty string.
                if (topText.length() != 0 || bottomText.length() != 0) {
                    List list = CollectionsKt.listOf(topText, bottomText);
                    intent.putExtra("meme_texts_key", new MemeTexts(list));
                }
                imageMemActivity3.setResult(-1, intent);
                imageMemActivity3.finishAfterTransition();
                return;
            // Any other kind throws NullPointerException.
            default:
                throw null;
        }
    }
}
