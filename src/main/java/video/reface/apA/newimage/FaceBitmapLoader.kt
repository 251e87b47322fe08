package video.reface.apA.newimage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.util.concurrent.Callable
import kotlin.math.max
import video.reface.apA.compress
import video.reface.apA.refaceApp
import video.reface.apA.scaleBitmap

/**
 * Decodes the image at reduced size, writes it to tmp and returns it, or returns null when it
 * cannot be opened or decoded.
 */
class FaceBitmapLoader(
    private val model: ImageGalleryViewModel,
    private val uri: Uri,
    private val tmp: File
) : Callable<Bitmap?> {

    override fun call(): Bitmap? {
        // Content resolver for reading the image
        val resolver = model.refaceApp().contentResolver
        // Decode the metadata for the image
        val bounds = BitmapFactory.Options()
        // Reads only the dimensions here so the full image is never allocated at this step.
        bounds.inJustDecodeBounds = true
        val input = resolver.openInputStream(uri) ?: return null
        input.use {
            BitmapFactory.decodeStream(it, null, bounds)
        }

        val dw = bounds.outWidth
        // BitmapFactory reports -1 when the header could not be decoded.
        if (dw == -1) return null
        val dh = bounds.outHeight
        if (dh == -1) return null

        // The sample size is derived from the larger side of the image
        val scale = max(dw, dh)

        // Decode the actual image
        val opts = BitmapFactory.Options()
        // For example, 4000x3000 gives 4000 / 1500 = 2, and the decoder rounds down to a power of
        // two. Images up to 2999 px give 0 or 1, which decode at full size.
        opts.inSampleSize = scale / 1500

        // get the bitmap
        val origBmp = resolver.openInputStream(uri)
            ?.use { BitmapFactory.decodeStream(it, null, opts) }
            ?: return null

        // The sampled bitmap can still exceed 1500, so it is scaled to the final bound before tmp
        // is written.
        val scaleBmp = scaleBitmap(origBmp, 1500)
        scaleBmp.compress(tmp)

        return scaleBmp
    }

}
