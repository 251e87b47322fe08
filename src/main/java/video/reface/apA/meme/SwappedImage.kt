/*
 * A Parcelable record of an image, identified by id, with its height, width and an author that may
 * be null.
 */
package video.reface.apA.meme

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import video.reface.apA.reface.entity.Author

@Parcelize
data class SwappedImage(
    val imageId: String,
    val height: Int,
    val width: Int,
    val author: Author?
) : Parcelable
