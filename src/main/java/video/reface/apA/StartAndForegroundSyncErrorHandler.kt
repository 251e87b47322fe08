package video.reface.apA

import io.reactivex.functions.Consumer

class StartAndForegroundSyncErrorHandler(private val app: RefaceApp) : Consumer<Throwable> {
    override fun accept(error: Throwable?) {
        // error!! throws if a null error is passed; non-null errors are only reported.
        sentryError(
            app.javaClass.simpleName,
            "syncPurchasesOnStartAndForeground", error!!
        )
    }
}
