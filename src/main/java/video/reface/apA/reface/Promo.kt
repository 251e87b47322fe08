/*
 * Promo data: banner, video id, colors, description, persons and author; @Keep stops shrinkers
 * renaming fields.
 */
package video.reface.apA.reface

import androidx.annotation.Keep
import video.reface.apA.reface.entity.Author

@Keep
data class Promo(
    val id: Long,
    val title: String,
    val banner_url: String,
    val video_id: Long,
    val colors: List<String>,
    val description: String,
    val persons: ArrayList<Person>,
    val author: Author
)
