/*
 * Holds one gif item with its media URLs, size, people and optional author, mapped from JSON by
 * the Gson serialized names and passed between Android components as a Parcelable. writeToParcel
 * and CREATOR.createFromParcel must write and read the fields in exactly the same order, or every
 * later value shifts.
 */
package video.reface.apA.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import video.reface.apA.reface.Person
import video.reface.apA.reface.entity.Author
import video.reface.apA.reface.entity.ICollectionItem

@Keep
data class Gif(
    val id: Long,
    val video_id: String,
    @SerializedName("mp4_url") val path: String,
    @SerializedName("webp_url") val webp_path: String,
    override val width: Int,
    override val height: Int,
    val persons: List<Person>,
    val author: Author? = null
) : ICollectionItem, Parcelable {

    /**
     * Returns 0, so no special contents such as file descriptors are flagged.
     */
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(video_id)
        parcel.writeString(path)
        parcel.writeString(webp_path)
        parcel.writeInt(width)
        parcel.writeInt(height)
        // The count goes before the persons so the reader knows how many to rebuild; for example,
        // two persons write 2 and then each person's data in list order.
        parcel.writeInt(persons.size)
        persons.forEach {
            it.writeToParcel(parcel, 0)
        }
        // A 1 or 0 marker comes before the optional author so the reader can tell null from
        // present; the reader treats any non-zero value as present.
        if (author != null) {
            parcel.writeInt(1)
            author.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<Gif> {
        override fun createFromParcel(parcel: Parcel): Gif {
            val id = parcel.readLong()
            val video_id = parcel.readString()
            val path = parcel.readString()
            val webp_path = parcel.readString()
            val width = parcel.readInt()
            val height = parcel.readInt()
            val personsSize = parcel.readInt()
            val persons = ArrayList<Person>(personsSize)
            for (i in 0 until personsSize) {
                // Each Person is rebuilt from two non-null strings, so Person.writeToParcel must
                // write exactly two strings in constructor order.
                persons.add(Person(parcel.readString()!!, parcel.readString()!!))
            }
            val author = if (parcel.readInt() != 0) {
                Author(parcel.readString()!!, parcel.readString())
            } else {
                null
            }
            // The !! calls throw if a string field was written as null.
            return Gif(
                id,
                video_id!!,
                path!!,
                webp_path!!,
                width,
                height,
                persons,
                author
            )
        }

        /**
         * Gives an array of nulls of the requested size for the platform to fill.
         */
        override fun newArray(size: Int): Array<Gif?> {
            return arrayOfNulls(size)
        }
    }
}
