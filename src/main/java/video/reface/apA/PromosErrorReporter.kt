/*
 * Reports promo banner warm-up errors through sentryError, tagged with the WarmUp class's simple
 * name.
 */
package video.reface.apA

class PromosErrorReporter(private val warmUp: WarmUp) : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(e: Throwable) {
        sentryError(warmUp.javaClass.simpleName, "error warming up promo banners", e)
    }
}
