/*
 * Builds a request string from device identifiers and the current time, has SafetyNet attest it,
 * retries with backoff inside a timeout, and replaces any failure with a fallback value. That
 * result is zipped with the public key and the same request string into an auth whose expiry is
 * derived from the starting timestamp.
 */
package video.reface.apA.reface

import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import video.reface.apA.breadcrumb

// requests a SafetyNet attestation for a fresh nonce and turns it into a new auth
class AuthRefreshAttestation(private val reface: Reface) : Function<Long, Observable<Reface.AuthWithExpiry>> {
    /**
     * The tick value is unused; each tick starts a new attestation.
     */
    override fun apply(tick: Long): Observable<Reface.AuthWithExpiry> {
        breadcrumb(Reface::class.java.simpleName, "requesting SafetyNet attestation")

        val timestamp = System.currentTimeMillis()

        val requestString = "android:5:${reface.ssaid}:$timestamp:${reface.instanceId}"

        val attestation = Single.create(
            AttestSubscriber(
                reface.safetyNet,
                requestString.toByteArray()
            )
        )

        // retry policy for the attestation request
        val retry = RetryWhen.action(NewAuthRetryLogger(reface))
        // Delays start at 5 s and grow by 1.5 per retry, capped at 60 s: 5, 7.5, 11.25 s.
        retry.exponentialBackoff(5L, 60L, TimeUnit.SECONDS, 1.5)

        // The 20 s timeout covers all retries together, so at most three attempts fit, starting at
        // 0, 5 and 12.5 s.
        val attested =
            attestation
                .retryWhen(retry.build())
                .timeout(
                    20L,
                    TimeUnit.SECONDS
                )
                .doOnSuccess(NewAuthSuccessLogger(reface))
                .onErrorReturn(NewAuthErrorFallback(reface))

        // combine with public key
        return Single.zip(
            attested,
            reface.publicKeySubject,
            NewAuthCombiner(requestString)
        )
            .map(NewAuthExpiryMapper(reface, timestamp))
            .toObservable()
    }
}
