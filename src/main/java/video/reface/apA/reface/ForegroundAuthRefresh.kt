/*
 * Maps the foreground flag to a stream of refresh ticks. In foreground, ticks start when the
 * current auth reaches its refresh point and repeat every authRefreshMinutes; in background, no
 * ticks are emitted.
 */
package video.reface.apA.reface

import java.util.concurrent.TimeUnit
import kotlin.math.max
import io.reactivex.Observable
import io.reactivex.functions.Function
import video.reface.apA.breadcrumb

// in foreground, ticks every authRefreshMinutes, starting when the current auth is due for refresh
class ForegroundAuthRefresh(private val reface: Reface) : Function<Boolean, Observable<Long>> {
    /**
     * Called with the foreground flag.
     */
    override fun apply(inForeground: Boolean): Observable<Long> {
        breadcrumb(reface.javaClass.simpleName, "app foreground $inForeground")
        return if (inForeground) {
            val auth = reface.authSubject.value
            val expiry = auth?.expiry ?: 0L
            // The refresh point is expiry minus (authValidMinutes − authRefreshMinutes). With
            // valid 60, refresh 50 and expiry 60 min ahead, the delay is 50 min. With no auth,
            // expiry is 0, so the delay is negative and clamped to an immediate tick.
            val expiresIn = expiry - (reface.authValidMinutes - reface.authRefreshMinutes) * 60 * 1000 - System.currentTimeMillis()
            // Integer division truncates, so 90 000 ms gives 1 minute.
            val expiresInMinutes = expiresIn / 60 / 1000

            Observable.interval(max(expiresInMinutes, 0L), reface.authRefreshMinutes, TimeUnit.MINUTES)
        } else {
            Observable.empty()
        }
    }
}
