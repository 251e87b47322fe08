/*
 * Holds the app object for other classes, and starts watching the stored faces as soon as it is
 * constructed. Errors are sent to sentryError.
 */
package video.reface.apA.home

import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import video.reface.apA.RefaceApp
import video.reface.apA.sentryError

class FaceRepository(val refaceApp: RefaceApp) {

    // Keeps the "number_of_faces" analytics user property in sync with the stored faces
    init {
        refaceApp.db.faceDao().watchAll()
            .subscribeOn(Schedulers.io())
            .map {
                // One stored face is left out of the count, and the result never drops below zero:
                // 3 faces give 2, and 0 faces give 0.
                0.coerceAtLeast(it.size - 1)
            }
            .distinctUntilChanged()
            .subscribeBy(
                onError = {
                    sentryError(this.javaClass.simpleName, "error updating number_of_faces property", it)
                }
            ) { refaceApp.analyticsDelegate.defaults.setUserProperty("number_of_faces", it) }
    }
}
