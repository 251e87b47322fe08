/*
 * Loads a bitmap from a URL through Picasso, blocking the caller until the image arrives.
 */
package video.reface.apA.util

import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import java.util.concurrent.Callable

class FetchBitmapCallable(val url: String) : Callable<Bitmap?> {
    override fun call(): Bitmap? {
        return Picasso.get().load(url).get()
    }
}
