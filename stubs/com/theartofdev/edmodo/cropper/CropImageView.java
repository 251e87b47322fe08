// Stand-in for Android Image Cropper's CropImageView (not on Maven Central): a plain View that shows a bitmap and crops it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.io.InputStream;

/**
 * A plain View in this stub, unlike the library's CropImageView, which is a FrameLayout with its
 * own image and overlay views.
 */
public class CropImageView extends View {
    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnSetCropOverlayMovedListener {
        void onCropOverlayMoved(Rect rect);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private Bitmap bitmap;
    /** The crop rectangle in bitmap pixels. */
    private final Rect crop = new Rect();
    private float lastX, lastY;
    private OnCropImageCompleteListener completeListener;
    private OnSetCropOverlayMovedListener movedListener;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    /** Decodes the image off the main thread; the crop rectangle starts as the largest centred square. */
    public void setImageUriAsync(Uri uri) {
        new Thread(() -> {
            Bitmap b = null;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                // Decoded at full size, with no rotation, and a failure just leaves no bitmap; the
                // library samples the image down, can rotate it, and reports the load result to a
                // listener.
                b = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            Bitmap decoded = b;
            main.post(() -> {
                bitmap = decoded;
                if (decoded != null) {
                    int side = Math.min(decoded.getWidth(), decoded.getHeight());
                    int l = (decoded.getWidth() - side) / 2, t = (decoded.getHeight() - side) / 2;
                    // The library sets its first crop window from its own padding and aspect
                    // options instead.
                    crop.set(l, t, l + side, t + side);
                }
                invalidate();
            });
        }).start();
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        completeListener = listener;
    }

    public void setOnSetCropOverlayMovedListener(OnSetCropOverlayMovedListener listener) {
        movedListener = listener;
    }

    /** Cuts the crop rectangle out of the bitmap off the main thread; the listener gets it on the main thread. */
    public void getCroppedImageAsync() {
        Bitmap source = bitmap;
        Rect r = new Rect(crop);
        new Thread(() -> {
            Bitmap cut = source == null || r.isEmpty() ? null
                    : Bitmap.createBitmap(source, r.left, r.top, r.width(), r.height());
            // A crop of the whole image is the image itself: the caller gets its own copy, as from the library.
            Bitmap cropped = cut != null && cut == source ? source.copy(source.getConfig(), false) : cut;
            main.post(() -> {
                if (completeListener != null) completeListener.onCropImageComplete(this, new CropResult(cropped));
            });
        }).start();
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        canvas.drawRect(new RectF(dx + crop.left * s, dy + crop.top * s, dx + crop.right * s, dy + crop.bottom * s), paint);
    }

    /** Dragging moves the crop rectangle inside the bitmap. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null || getWidth() == 0) return false;
        float s = scale();
        int ox = Math.round((e.getX() - lastX) / s), oy = Math.round((e.getY() - lastY) / s);
        // Dragging only moves the rectangle in this stub; the library also lets the user resize it
        // from its edges and corners.
        if (e.getAction() != MotionEvent.ACTION_MOVE || ox != 0 || oy != 0) {
            lastX = e.getX();
            lastY = e.getY();
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            ox = Math.max(-crop.left, Math.min(ox, bitmap.getWidth() - crop.right));
            oy = Math.max(-crop.top, Math.min(oy, bitmap.getHeight() - crop.bottom));
            if (ox != 0 || oy != 0) {
                crop.offset(ox, oy);
                invalidate();
                if (movedListener != null) movedListener.onCropOverlayMoved(new Rect(crop));
            }
        }
        return true;
    }
}
