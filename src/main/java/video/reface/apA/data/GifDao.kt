package video.reface.apA.data

import io.reactivex.Completable

/**
 * Favourite gif rows; GifDao_Impl holds their SQL.
 */
interface GifDao {
    fun insert(gif: Gif): Completable
    fun deleteAll(): Completable
}
