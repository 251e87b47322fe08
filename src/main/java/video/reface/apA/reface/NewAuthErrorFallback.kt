/*
 * Logs the error message as a breadcrumb and substitutes a fixed string, so the auth chain
 * continues instead of failing.
 */
package video.reface.apA.reface

import io.reactivex.functions.Function
import video.reface.apA.breadcrumb

class NewAuthErrorFallback(val reface: Reface) : Function<Throwable, String> {
    override fun apply(err: Throwable): String {
        breadcrumb(reface.javaClass.simpleName, "cannot get safetyNet response. ${err.message}")
        return "ACHTUNG!"
    }
}
