package video.reface.apA.reface

import m0.b.a0.j
import video.reface.apA.util.HttpException

object DefaultRetryPredicate : j<Any> {
    override fun test(it: Any): Boolean {
        it as Throwable

        if (it is HttpException) {
            // don't retry any 4xx errors
            if (it.code in 400..499) return false
        }
        // Non-HTTP errors and every non-4xx status are retried.
        return true
    }
}
