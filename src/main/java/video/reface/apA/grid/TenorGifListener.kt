/*
 * Callbacks a host gives the GIF grid for GIF clicks and tag clicks.
 */
package video.reface.apA.grid

import android.view.View
import video.reface.apA.tenor.TenorGif

interface TenorGifListener {
    fun onGifClick(view: View, tenorGif: TenorGif)
    fun onTenorTagClick(tenorTag: String)
}
