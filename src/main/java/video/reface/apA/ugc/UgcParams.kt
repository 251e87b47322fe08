package video.reface.apA.ugc

import android.os.Parcel
import android.os.Parcelable

/**
 * UGC dialog params
 * @param source, 'image' for images, anything else is treated as video
 * @param eventData, used in analytics events
 */
data class UgcParams(
    val source: String,
    val sourceId: String,
    val eventData: Map<String, Any?>
) : Parcelable {

    /**
     * Write order must match createFromParcel: source, sourceId, entry count, then key/value
     * pairs. writeValue throws for value types Parcel cannot write.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(source)
            writeString(sourceId)
            writeInt(eventData.size)
            eventData.forEach {
                writeString(it.key)
                writeValue(it.value)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<UgcParams> {
        override fun createFromParcel(parcel: Parcel) =
            with(parcel) {
                // These two reads throw if the parcel holds null here; writeToParcel always writes
                // non-null strings.
                val source = readString()!!
                val sourceId = readString()!!
                val eventData = mutableMapOf<String?, Any?>()
                readInt().also { size ->
                    repeat(size) {
                        // A repeated key keeps the last value read.
                        eventData[readString()] = readValue(Any::class.java.classLoader)
                    }
                }
                // Entries are stored as read, without per-entry null checks
                @Suppress("UNCHECKED_CAST")
                UgcParams(source, sourceId, eventData as Map<String, Any?>)
            }

        override fun newArray(size: Int): Array<UgcParams?> = arrayOfNulls(size)
    }
}
