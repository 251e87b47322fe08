package video.reface.apA.reface

import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

object LocalizationTimeout : Function<Flowable<Throwable>, Flowable<Throwable>> {
    override fun apply(errors: Flowable<Throwable>): Flowable<Throwable> {
        // Each error is passed on after 1000 ms, so the request is tried again a second later.
        return errors
            .delay(1000L, TimeUnit.MILLISECONDS)
    }
}
