package video.reface.apA.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Face (
    @PrimaryKey val id: String,
    val versions: List<String>,
    val sourceImageId: String,
    val imageUrl: String,
    val originalImageUrl: String,
    val creationTime: Long,
    val lastUsedTime: Long,
    val isSelfie: Boolean
) {
    companion object {
        /**
         * Placeholder with id Original, empty strings and versions, zero times, not a selfie.
         */
        val default = Face("Original", listOf(), "", "", "",0, 0, false)
    }
}
