/*
 * One Tenor result: its id and its media formats.
 */
package video.reface.apA.tenor

import androidx.annotation.Keep

@Keep
data class TenorGif(val id: String, val media: List<GifFormat>)
