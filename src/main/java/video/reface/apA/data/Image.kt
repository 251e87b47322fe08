/*
 * Holds one image item with its id, optional title, URL, people, optional author and size, mapped
 * from JSON by the Gson serialized names and passed as a Parcelable. Unlike Gif, width and height
 * are written last, after the author block, so writeToParcel and createFromParcel must both keep
 * this order.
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
data class Image(
    val id: Long,
    @SerializedName("image_id") val imageId: String,
    @SerializedName("image_title") val imageTitle: String? = "",
    @SerializedName("image_url") val url: String,
    val persons: List<Person>,
    val author: Author? = null,
    override val width: Int,
    override val height: Int
) : ICollectionItem, Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(imageId)
        // The title may be null and is written as is; on reading, null stays null rather than
        // becoming the constructor default.
        parcel.writeString(imageTitle)
        parcel.writeString(url)
        // The count goes before the persons, so three persons write 3 and then three persons' data
        // in list order.
        parcel.writeInt(persons.size)
        persons.forEach {
            it.writeToParcel(parcel, 0)
        }
        // A 1 or 0 marker tells the reader whether author data follows.
        if (author != null) {
            parcel.writeInt(1)
            author.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // Width and height follow the author block, so the reader reaches them only after the
        // optional author has been consumed.
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    companion object CREATOR : Parcelable.Creator<Image> {
        override fun createFromParcel(parcel: Parcel): Image {
            val id = parcel.readLong()
            val imageId = parcel.readString()
            val imageTitle = parcel.readString()
            val url = parcel.readString()
            val personsSize = parcel.readInt()
            val persons = ArrayList<Person>(personsSize)
            for (i in 0 until personsSize) {
                // Each Person is read as two non-null strings, matching what Person writes.
                persons.add(Person(parcel.readString()!!, parcel.readString()!!))
            }
            // Zero means no author; any other value means a non-null string and a nullable string
            // follow.
            val author = if (parcel.readInt() == 0) {
                null
            } else {
                Author(parcel.readString()!!, parcel.readString())
            }
            val width = parcel.readInt()
            val height = parcel.readInt()
            // The !! calls throw if the id or URL was written as null, while the title passes
            // through as nullable.
            return Image(
                id, imageId!!,
                imageTitle,
                url!!,
                persons,
                author,
                width,
                height
            )
        }

        override fun newArray(size: Int): Array<Image?> {
            return arrayOfNulls(size)
        }
    }
}
