/*
 * Pairs the Uris of a face's copied image and its preview.
 */
package video.reface.apA.data

import android.net.Uri

data class AddStoreResult(
    val image: Uri,
    val preview: Uri
)
