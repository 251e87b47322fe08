/*
 * Runs as an Rx action that recycles the one bitmap it holds.
 */
package video.reface.apA.newimage

import android.graphics.Bitmap
import io.reactivex.functions.Action

class BitmapRecycler(
    private val bmp: Bitmap
) : Action {
    override fun run() {
        bmp.recycle()
    }
}
