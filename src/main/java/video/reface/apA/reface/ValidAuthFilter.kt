/*
 * Passes an auth only while the current time is strictly before its expiry, so an auth at its
 * exact expiry millisecond is rejected.
 */
package video.reface.apA.reface

import io.reactivex.functions.Predicate

object ValidAuthFilter : Predicate<Any> {
    override fun test(authWithExpiry: Any): Boolean {
        authWithExpiry as Reface.AuthWithExpiry
        return System.currentTimeMillis() < authWithExpiry.expiry
    }
}
