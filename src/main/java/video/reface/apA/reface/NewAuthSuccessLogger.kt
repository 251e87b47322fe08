/*
 * Logs a breadcrumb for each emitted item; the item itself is never read or cast.
 */
package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class NewAuthSuccessLogger(val reface: Reface) : Consumer<Any> {
    override fun accept(response: Any) {
        breadcrumb(reface.javaClass.simpleName, "got new safetyNet response")
    }
}
