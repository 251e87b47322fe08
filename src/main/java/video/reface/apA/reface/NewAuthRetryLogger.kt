package video.reface.apA.reface

import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class NewAuthRetryLogger(val reface: Reface) : Consumer<Any> {
    override fun accept(retry: Any) {
        // Input must be an ErrorAndDuration; this only logs and does not change the retry.
        retry as RetryWhen.ErrorAndDuration
        breadcrumb(reface.javaClass.simpleName, "safetyNet error. retrying. : ${retry.throwable()}")
    }
}
