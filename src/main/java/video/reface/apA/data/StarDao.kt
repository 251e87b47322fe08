package video.reface.apA.data

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Stars mark favourite gifs by gif id; StarDao_Impl holds their SQL.
 */
interface StarDao {
    fun addStar(star: Star): Completable
    fun removeStar(id: Long): Completable
    fun deleteAll(): Completable
    fun getStars(gifId: Long): Observable<List<Gif>>
    fun getStarredGifs(): Observable<List<Gif>>
    fun hasStarredGifs(): Observable<Boolean>
}
