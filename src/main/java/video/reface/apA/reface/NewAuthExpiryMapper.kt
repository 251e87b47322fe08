/*
 * Attaches an expiry time to an Auth.
 */
package video.reface.apA.reface

import io.reactivex.functions.Function

class NewAuthExpiryMapper(
    val reface: Reface,
    val ts: Long
) : Function<Auth, Reface.AuthWithExpiry> {
    override fun apply(auth: Auth): Reface.AuthWithExpiry {
        // Converts minutes to milliseconds and adds them to ts: ts 1000 with 30 minutes gives
        // 1801000.
        val expiry = ts + reface.authValidMinutes * 60 * 1000
        return Reface.AuthWithExpiry(
            auth,
            expiry
        )
    }
}
