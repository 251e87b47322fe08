package video.reface.apA.reface

import m0.b.a0.f
import video.reface.apA.breadcrumb

class AuthStoreConsumer(private val reface: Reface) : f<Any> {
    /**
     * Publishes the new auth; anything but AuthWithExpiry fails the cast.
     */
    override fun accept(o: Any) {
        o as Reface.AuthWithExpiry
        breadcrumb(reface.javaClass.simpleName, "got new auth id12")
        reface.authSubject.d(o)
    }

}
