/*
 * Receives a tapped GIF together with the view that was clicked.
 */
package video.reface.apA.grid

import android.view.View
import video.reface.apA.data.Gif

interface GifListener {

    fun onGifClick(view: View, gif: Gif)
}
