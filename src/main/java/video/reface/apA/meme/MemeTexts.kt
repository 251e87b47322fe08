/*
 * A Parcelable list of strings, so meme texts can be passed in a Bundle or Intent.
 */
package video.reface.apA.meme

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MemeTexts(val texts: List<String>) : Parcelable
