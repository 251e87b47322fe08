package video.reface.apA

class PromosErrorReporter(private val warmUp: WarmUp) : m0.b.a0.f<Throwable> {

    override fun accept(e: Throwable) {
        // Uses the same tag as faces errors, so only the message tells them apart.
        sentryError(warmUp.javaClass.simpleName, "error warming up promo banners", e)
    }
}
