/*
 * Video and person id pair; @Keep stops shrinkers removing or renaming it.
 */
package video.reface.apA

import androidx.annotation.Keep

@Keep
data class StandaloneGif(val videoId: String, val personId: String)
