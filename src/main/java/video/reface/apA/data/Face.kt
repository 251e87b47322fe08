/*
 * Room entity for a stored face, one row per id.
 */
package video.reface.apA.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Face (
    @PrimaryKey @JvmField val id: String,
    @JvmField val versions: List<String>,
    @JvmField val sourceImageId: String,
    @JvmField val imageUrl: String,
    @JvmField val originalImageUrl: String,
    @JvmField val creationTime: Long,
    @JvmField val lastUsedTime: Long,
    @JvmField val isSelfie: Boolean
) {
    companion object {
        /**
         * Placeholder face with id Original and empty, zero or false values in every other field.
         */
        val default = Face("Original", listOf(), "", "", "",0, 0, false)
    }
}
