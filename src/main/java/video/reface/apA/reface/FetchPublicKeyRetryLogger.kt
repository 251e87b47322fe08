package video.reface.apA.reface

import com.github.davidmoten.rx2.RetryWhen
import io.reactivex.functions.Consumer
import video.reface.apA.breadcrumb

class FetchPublicKeyRetryLogger(val reface: Reface) : Consumer<Any> {
    override fun accept(o: Any) {
        // Input must be an ErrorAndDuration; its throwable goes into the breadcrumb.
        o as RetryWhen.ErrorAndDuration
        breadcrumb(reface.javaClass.simpleName, "retrying getPublicKey: ${o.throwable()}")
    }
}
