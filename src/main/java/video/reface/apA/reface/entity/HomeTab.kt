/*
 * Parcelable home tab with an optional slug; HomeTabResponse wraps the tab list from a response.
 */
package video.reface.apA.reface.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class HomeTab(
    val id: Long,
    val title: String,
    val slug: String?,
    val audience: AudienceType
) : Parcelable {

    @Keep
    class HomeTabResponse(val tabs: List<HomeTab>)
}
