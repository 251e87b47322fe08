/*
 * Sends auth-updater errors to Sentry under the Reface class name; a non-Throwable argument makes
 * the cast throw.
 */
package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.sentryError

class AuthUpdateErrorHandler(private val reface: Reface) : Consumer<Any> {
    override fun accept(error: Any) {
        error as Throwable
        sentryError(reface.javaClass.simpleName, "error in auth updater", error)
    }
}
