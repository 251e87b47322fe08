/*
 * Rx consumer that only leaves a "bitmap scaled" breadcrumb, tagged with the view model's class
 * name; the bitmap itself is unused.
 */
package video.reface.apA.newimage

import android.graphics.Bitmap
import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class FaceBitmapScaledLogger(
    private val model: ImageGalleryViewModel
) : Consumer<Bitmap> {
    override fun accept(bmp: Bitmap) {
        breadcrumb(model::class.java.simpleName, "bitmap scaled")
    }

}
