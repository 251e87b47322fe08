/*
 * Parcelable author read from JSON, with a required username and an optional profile picture URL
 * that may be null.
 */
package video.reface.apA.reface.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Author(
    @SerializedName("username") val username: String,
    @SerializedName("profile_pic_url") val profilePic: String?,
) : Parcelable
