package video.reface.apA

import io.reactivex.functions.Consumer

/** Actually don't do anything */
object RevenueCatErrorHandler : Consumer<Throwable> {
    /**
     * Every error, including null, is dropped without logging or rethrowing.
     */
    override fun accept(t: Throwable?) {
    }
}
