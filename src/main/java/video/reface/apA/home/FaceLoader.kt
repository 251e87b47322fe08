/*
 * Maps a face id to an observable face. The empty id yields Face.default at once, and any other id
 * is looked up through the database face DAO.
 */
package video.reface.apA.home

import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Face

class FaceLoader(
    private val repository: FaceRepository
) : Function<String, Observable<Face>> {

    override fun apply(faceId: String): Observable<Face> {
        return if (faceId == "") {
            // An empty id stands for the default face
            Observable.just(Face.default)
        } else {
            // The DAO lookup is subscribed on the io scheduler, so the database read stays off the
            // caller's thread.
            repository.refaceApp
                .db
                .faceDao()
                .load(faceId)
                .subscribeOn(Schedulers.io())
                .toObservable()
        }
    }
}
