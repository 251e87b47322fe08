package video.reface.apA.reface

import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class FetchPublicKeyRetryLogger(val reface: Reface) : Consumer<Any> {
    override fun accept(retry: Any) {
        // Input must be an ErrorAndDuration; its throwable goes into the breadcrumb.
        retry as RetryWhen.ErrorAndDuration
        breadcrumb(reface.javaClass.simpleName, "retrying getPublicKey: ${retry.throwable()}")
    }
}
