package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class AddImageResponse(val imageInfo: ImageInfo)

@Keep
data class AddVideoResponse(val videoInfo: VideoInfo)

/** videoInfo is set once the swap is done. */
@Keep
data class SwapVideoResponse(val videoInfo: VideoInfo?, val time_to_wait: Int, val swapped_video_id: String, val warnings: List<String>?)

/** Body of a 412: error.code tells the photo problem. */
@Keep
data class AddImage412(val error: Error) {
    @Keep
    data class Error(val code: Int)
}

/** Body of a 460; times in seconds. */
@Keep
data class SwapsLimit460(val is_bro: Boolean, val next_recovery: Long, val full_recovery: Long)
