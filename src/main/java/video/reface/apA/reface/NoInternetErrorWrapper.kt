/*
 * Completable counterpart of NoInternetErrorMapper: UnknownHostException becomes
 * NoInternetException, and any other error is re-emitted as it is.
 */
package video.reface.apA.reface

import io.reactivex.Completable
import io.reactivex.functions.Function
import video.reface.apA.reface.connection.NoInternetException
import java.net.UnknownHostException

object NoInternetErrorWrapper : Function<Throwable, Completable> {
    override fun apply(e: Throwable): Completable {
        val error = if (e is UnknownHostException) {
            NoInternetException()
        } else {
            e
        }
        // The returned Completable always fails and never completes normally.
        return Completable.error(error)
    }
}
