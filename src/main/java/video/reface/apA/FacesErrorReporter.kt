/*
 * Reports face cache warm-up errors through sentryError, tagged with the WarmUp class's simple
 * name.
 */
package video.reface.apA

class FacesErrorReporter(private val warmUp: WarmUp) : io.reactivex.functions.Consumer<Throwable> {
    override fun accept(e: Throwable) {
        sentryError(warmUp.javaClass.simpleName, "error warming up faces cache", e)
    }
}
