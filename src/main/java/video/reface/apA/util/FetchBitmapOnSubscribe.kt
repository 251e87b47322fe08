/*
 * Runs a Picasso fetch of a URL as a Completable that completes or fails with the fetch; the image
 * itself is never emitted.
 */
package video.reface.apA.util

import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe

class FetchBitmapOnSubscribe(
    val url: String,
    val cached: Boolean
) : CompletableOnSubscribe {

    override fun subscribe(emitter: CompletableEmitter) {

        val callback = object : Callback {
            override fun onSuccess() {
                emitter.onComplete()
            }

            override fun onError(e: Exception?) {
                // Picasso may report a null exception, so a generic one is substituted to keep the
                // error path non-null.
                emitter.onError(e ?: Exception("cannot load image via Picasso"))
            }
        }

        // A fresh tag for each subscription lets disposal cancel only this request.
        val tag = Any()

        val request = Picasso.get().load(url).tag(tag)

        // The builder is changed in place, so these calls take effect without reassignment; they
        // skip Picasso's cache lookups when cached is false.
        if(!cached) {
            request
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
        }
        request.fetch(callback)

        // Cancels the fetch by tag. The emitter already reports disposed when this runs, so that
        // state is not asked.
        emitter.setCancellable {
            Picasso.get().cancelTag(tag)
        }
    }
}
