/*
 * Request body holding a platform name and a user id.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class RemoveUserDataRequest(
  val platform: String,
  val id: String
)
