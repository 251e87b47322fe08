package video.reface.apA.addgif

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import video.reface.apA.reface.Person
import video.reface.apA.reface.entity.Author

/**
 * A gif the user brought in (a Tenor gif or an upload), once the backend has it: its video id, the
 * address it plays from, its size and the persons found in it. isMp4 says video_path is an mp4.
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
