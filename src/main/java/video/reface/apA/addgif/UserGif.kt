package video.reface.apA.addgif

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import video.reface.apA.reface.Person
import video.reface.apA.reface.entity.Author

/**
 * An uploaded GIF or video ready to swap: video_id is its id on the server, video_path what the
 * prepare screen previews (played as video when isMp4).
 */
@Parcelize
data class UserGif(
    val video_id: String,
    val video_path: String,
    val width: Int,
    val height: Int,
    val persons: List<Person>,
    val isMp4: Boolean,
    val author: Author?
) : Parcelable
