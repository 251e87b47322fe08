package video.reface.apA.reface

import io.reactivex.functions.Function

/**
 * Maps an auth-with-expiry value to its auth, dropping the expiry.
 */
object ValidAuthFunction : Function<Reface.AuthWithExpiry, Auth> {
  override fun apply(authWithExpiry: Reface.AuthWithExpiry) = authWithExpiry.auth
}
