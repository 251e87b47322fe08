/*
 * Turns the VideoInfo returned by the upload into a UserGif for the given url, refusing videos in
 * which no person was detected.
 */
package video.reface.apA.search

import io.reactivex.functions.Function
import video.reface.apA.addgif.UserGif
import video.reface.apA.reface.NoFaceException
import video.reface.apA.reface.VideoInfo

internal class UploadTenorGifMapper(private val url: String) : Function<VideoInfo, UserGif> {
    @Throws(NoFaceException::class)
    override fun apply(info: VideoInfo): UserGif {
        if (info.persons.isEmpty()) {
            // Throwing inside map ends the stream with this error, which then reaches
            // UploadTenorGifErrorConsumer.
            throw NoFaceException()
        }
        return UserGif(
            info.id,
            url,
            info.width,
            info.height,
            info.persons,
            true,
            info.author)
    }
}
