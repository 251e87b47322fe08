/*
 * Uploads the temp JPEG written earlier, passes the response to FaceSaver along with the same
 * bitmap, and recycles that bitmap once the chain ends in success, error or disposal.
 */
package video.reface.apA.newimage

import android.graphics.Bitmap
import io.reactivex.SingleSource
import io.reactivex.functions.Function
import java.io.File
import video.reface.apA.refaceApp

class FaceBitmapMapper(
    val model: ImageGalleryViewModel,
    val tmp: File
) : Function<Bitmap, SingleSource<out video.reface.apA.data.Face>> {

    override fun apply(bmp: Bitmap): SingleSource<out video.reface.apA.data.Face> {

        return model.refaceApp().reface.addImage(tmp, false)
            .flatMap(FaceSaver(this, bmp))
            .doFinally(BitmapRecycler(bmp))
    }

}
