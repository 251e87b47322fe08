/*
 * Decides whether a failed request is retried: an HttpException with a 4xx code stops retrying,
 * and anything else retries.
 */
package video.reface.apA.reface

import io.reactivex.functions.Predicate
import video.reface.apA.util.HttpException

object DefaultRetryPredicate : Predicate<Throwable> {
    override fun test(it: Throwable): Boolean {
        if (it is HttpException) {
            // don't retry any 4xx errors
            if (it.code in 400..499) return false
        }
        // For example, a 503 HttpException or an IOException returns true.
        return true
    }
}
