/*
 * Forwards a view click, with the GIF bound to it, to an optional listener; a null listener
 * ignores clicks.
 */
package video.reface.apA.grid

import android.view.View
import video.reface.apA.tenor.TenorGif

class TenorGifClickListener(
    private val listener: TenorGifViewHolder.Listener?,
    private val gif: TenorGif
) : View.OnClickListener {
    override fun onClick(view: View) {
        listener?.onGifClick(view, gif)
    }
}
