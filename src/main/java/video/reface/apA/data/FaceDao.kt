/*
 * Declares Room access to the Face table through RxJava types: Completable for writes, Maybe for a
 * lookup that may find nothing, Single for a one-time list, and Observable for lists that re-emit
 * when the table changes.
 */
package video.reface.apA.data

import androidx.room.Dao
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Face queries; FaceDao_Impl holds their SQL.
 */
@Dao
interface FaceDao
{
    fun save(face: Face): Completable
    fun delete(faceId: String): Completable
    fun deleteAll(): Completable
    fun load(id: String): Maybe<Face>
    fun loadAll(): Single<List<Face>>
    fun watchAll(): Observable<List<Face>>
    fun watchAllByLastUsedTime(): Observable<List<Face>>
    fun updateLastUsedTime(time: Long, faceId: String): Completable
}
