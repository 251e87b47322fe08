package video.reface.apA.reface

import m0.b.a0.h

/**
 * Maps an auth-with-expiry value to its auth string, dropping the expiry.
 */
object ValidAuthFunction : h<Reface.AuthWithExpiry, String> {
  override fun apply(t: Reface.AuthWithExpiry) = t.auth
}
