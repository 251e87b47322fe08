package video.reface.apA.reface

import m0.b.a0.j

object ValidAuthFilter : j<Any> {
    override fun test(o: Any): Boolean {
        o as Reface.AuthWithExpiry
        // Strict comparison: an auth whose expiry equals now counts as expired.
        return System.currentTimeMillis() < o.expiry
    }
}
