/*
 * A backend video: its path, size, persons and optional author.
 */
package video.reface.apA.reface

import androidx.annotation.Keep
import video.reface.apA.reface.entity.Author

@Keep
data class VideoInfo(
    val id: String,
    val video_path: String,
    val width: Int,
    val height: Int,
    val persons: List<Person>,
    val author: Author?
)
