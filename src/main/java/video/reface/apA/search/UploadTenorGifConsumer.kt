/*
 * Posts the uploaded user gif paired with the analytics event data given to uploadTenorGif, so the
 * observer gets both in one Success.
 */
package video.reface.apA.search

import io.reactivex.functions.Consumer
import video.reface.apA.addgif.UserGif
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.util.LiveResult

internal class UploadTenorGifConsumer(private val model: SearchViewModel, private val eventData: GifEventData) : Consumer<UserGif> {
    override fun accept(userGif: UserGif) {
        model.uploaded.postValue(LiveResult.Success(userGif to eventData))
    }
}
