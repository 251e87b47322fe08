/*
 * JSON audience values deciding whether content suits a user: ALL allows everyone, FREE only
 * unpaid users, BRO only paid ones.
 */
package video.reface.apA.reface.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AudienceType {
    @SerializedName("all") ALL {
        override fun allowed(paid: Boolean) = true
    },
    @SerializedName("free") FREE {
        override fun allowed(paid: Boolean) = !paid
    },
    @SerializedName("bro") BRO {
        override fun allowed(paid: Boolean) = paid
    };

    abstract fun allowed(paid: Boolean): Boolean
}
