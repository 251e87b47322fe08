/*
 * Reports a failed next-page request with the Tenor tag name and posts the error as a Failure to
 * tenorGifs, leaving position unchanged.
 */
package video.reface.apA.search

import io.reactivex.functions.Consumer
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

internal class TagNextPageErrorConsumer(private val model: TagViewModel) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val logString = "cannot load gifs for tenor tag: ${model.tenorTagName}"
        sentryError(model.javaClass.simpleName, logString, throwable)
        model.tenorGifs.postValue(LiveResult.Failure(throwable))
    }
}
