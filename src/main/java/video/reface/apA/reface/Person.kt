/*
 * Parcelable person id and preview URL; @Parcelize generates the Parcel code.
 */
package video.reface.apA.reface

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Person(
    val person_id: String,
    val preview_url: String
) : Parcelable
