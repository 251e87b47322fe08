package video.reface.apA.reface

import j0.l.a.a.g
import java.util.concurrent.TimeUnit
import m0.b.a0.h
import m0.b.b0.e.f.s
import m0.b.t
import video.reface.apA.breadcrumb

// requests a SafetyNet attestation for a fresh nonce and turns it into a new auth
class AuthRefreshAttestation(private val reface: Reface) : h<Any, Any> {
    override fun apply(o: Any): Any {
        o as Long

        breadcrumb(Reface::class.java.simpleName, "requesting SafetyNet attestation")

        // The same timestamp goes into the request string and the expiry mapper, so both share one
        // instant.
        val timestamp = System.currentTimeMillis()

        // Colon-separated request string, signed as the attestation nonce and passed unchanged to
        // the zipper below.
        val requestString = "android:5:${reface.ssaid}:$timestamp:${reface.instanceId}"

        val attestation = m0.b.b0.e.f.a(
            SafetyNetRxAttestRequest(
                reface.safetyNet,
                requestString.toByteArray()
            )
        )

        // retry policy for the attestation request
        val retry = g.a(NewAuthRetryCondition(reface))
        retry.c(5L, 60L, TimeUnit.SECONDS, 1.5)

        // The attestation step has a 20-second timeout, and failures go to the fallback.
        val attested = s(
            attestation
                .p(retry.a())
                .t(
                    20L,
                    TimeUnit.SECONDS
                )
                .j(NewAuthAttestationLogger(reface)),
            NewAuthAttestationFallback(reface),
            null
        )

        // combine with public key
        return t.w(
            attested,
            reface.publicKeySubject,
            NewAuthZipper(requestString)
        )
            .m(NewAuthExpiryMapper(reface, timestamp))
            .v()
    }
}
