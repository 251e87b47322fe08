/*
 * Shared contract for parcelable analytics payloads that expose their fields as a string-keyed
 * property map.
 */
package video.reface.apA.analytics.data

import android.os.Parcelable

interface IEventData : Parcelable {

    fun toMap(): Map<String, Any?>
}
