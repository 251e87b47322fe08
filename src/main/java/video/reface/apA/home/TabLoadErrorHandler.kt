/*
 * Passes a tab loading error to sentryError, tagged with the view model's simple class name.
 */
package video.reface.apA.home

import video.reface.apA.sentryError

class TabLoadErrorHandler constructor(
    private val model: HomeViewModel
) : Function1<Throwable, Unit> {
    override fun invoke(value: Throwable) {
        sentryError(model.javaClass.simpleName, "loading tabs", value)
    }
}
