package video.reface.apA.reface

import m0.b.a0.h

class NewAuthExpiryMapper(
    val reface: Reface,
    val ts: Long
) : h<Any, Any> {
    override fun apply(p0: Any): Any {
        val auth = p0 as Auth

        // Minutes become milliseconds: 30 minutes gives ts + 1,800,000.
        val expiry = ts + reface.authValidMinutes * 60 * 1000
        return Reface.AuthWithExpiry(
            auth,
            expiry
        )
    }
}
