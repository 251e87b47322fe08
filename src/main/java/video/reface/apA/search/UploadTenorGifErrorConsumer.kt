/*
 * Handles a failed Tenor upload: it logs the error, records a no-faces analytics event when that
 * applies, and in every case posts a Failure to uploaded.
 */
package video.reface.apA.search

import io.reactivex.functions.Consumer
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.breadcrumb
import video.reface.apA.refaceApp
import video.reface.apA.reface.NoFaceException
import video.reface.apA.reface.RefaceException
import video.reface.apA.sentryError
import video.reface.apA.util.LiveResult

internal class UploadTenorGifErrorConsumer(private val model: SearchViewModel, private val eventData: GifEventData) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Reface errors, timeouts and unknown hosts are only left as breadcrumbs; any other error
        // is sent as a full error report.
        if (throwable is RefaceException ||
                throwable is TimeoutException ||
                throwable is UnknownHostException) {
            breadcrumb(model.javaClass.simpleName, "cannot upload gif: $throwable")
        } else {
            sentryError(model.javaClass.simpleName, "cannot upload gif", throwable)
        }
        // The event carries the eventData passed to the upload call.
        if (throwable is NoFaceException){
            model.refaceApp().analyticsDelegate.defaults.logEvent("no_faces_detected", eventData)
        }
        model.uploaded.postValue(LiveResult.Failure(throwable))
    }
}
