/*
 * Decodes the file at the view model's imageUrl into a Bitmap when called; BitmapFactory returns
 * null if decoding fails.
 */
package video.reface.apA.newimage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.util.concurrent.Callable

class DecodeImageCallable(private val viewModel: NewImageViewModel) : Callable<Bitmap?> {

    override fun call(): Bitmap? = BitmapFactory.decodeFile(viewModel.imageUrl)
}
