/*
 * Turns each trigger into a syncPurchases run whose failure is reported to Sentry and replaced by
 * completion, so one failed sync does not end RefaceApp's merged trigger stream.
 */
package video.reface.apA

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.functions.Function

class StartAndForegroundSyncMapper(private val app: RefaceApp) : Function<Boolean, CompletableSource> {
    override fun apply(t: Boolean): CompletableSource {
        return app.syncPurchases()
            .doOnError {
                sentryError(
                    app.javaClass.simpleName,
                    "error syncing purchases on going foreground", it
                )
            }
            .onErrorResumeNext { Completable.complete() }
    }
}
