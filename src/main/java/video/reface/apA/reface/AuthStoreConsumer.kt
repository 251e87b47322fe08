/*
 * Publishes each new auth to the shared auth subject after logging a breadcrumb; any value that is
 * not an AuthWithExpiry makes the cast throw.
 */
package video.reface.apA.reface

import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class AuthStoreConsumer(private val reface: Reface) : Consumer<Any> {
    override fun accept(authWithExpiry: Any) {
        authWithExpiry as Reface.AuthWithExpiry
        breadcrumb(reface.javaClass.simpleName, "got new auth id12")
        reface.authSubject.onNext(authWithExpiry)
    }

}
