/*
 * Exposes whether any starred gifs exist, as LiveData built lazily from the database query run on
 * an io thread.
 */
package video.reface.apA.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import io.reactivex.BackpressureStrategy
import io.reactivex.schedulers.Schedulers
import video.reface.apA.refaceApp

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    val hasFavorites: LiveData<Boolean> by lazy {
        // A query error becomes false, so the empty-favourites message shows instead of the stream
        // ending with an error.
        LiveDataReactiveStreams.fromPublisher(
            refaceApp().db.starDao().hasStarredGifs()
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(false)
                .toFlowable(BackpressureStrategy.BUFFER)
        )
    }
}
