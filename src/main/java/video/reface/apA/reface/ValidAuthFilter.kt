package video.reface.apA.reface

import io.reactivex.functions.Predicate

object ValidAuthFilter : Predicate<Any> {
    override fun test(o: Any): Boolean {
        o as Reface.AuthWithExpiry
        // Strict comparison: an auth whose expiry equals now counts as expired.
        return System.currentTimeMillis() < o.expiry
    }
}
