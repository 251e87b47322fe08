/*
 * Error mapper for Single chains. It replaces UnknownHostException with NoInternetException and
 * re-emits every other error unchanged.
 */
package video.reface.apA.reface

import io.reactivex.Single
import io.reactivex.functions.Function
import video.reface.apA.reface.connection.NoInternetException
import java.net.UnknownHostException

object NoInternetErrorMapper : Function<Throwable, Single<Nothing>> {
    override fun apply(e: Throwable): Single<Nothing> {
        // Only the thrown type is checked, so an UnknownHostException wrapped as a cause passes
        // through unchanged.
        val err = if (e is UnknownHostException) {
            NoInternetException()
        } else {
            e
        }
        return Single.error(err)
    }
}
