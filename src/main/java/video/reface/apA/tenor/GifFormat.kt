package video.reface.apA.tenor

import androidx.annotation.Keep

/** One Tenor media entry: the small gif preview and the mp4. dims is [width, height]. */
@Keep
data class GifFormat(val nanogif: Media, val mp4: Media) {
    @Keep
    data class Media(val url: String, val dims: List<Int>)
}
