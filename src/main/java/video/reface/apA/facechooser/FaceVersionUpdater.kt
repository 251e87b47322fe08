/*
 * Keeps the stored faces in step with the versions the reface service reports and removes faces
 * that have no original image. validateFaceVersion loads every face except "Original", attaches
 * its versions, saves the valid faces, deletes the invalid ones and repairs the selected face id
 * in prefs. The init block runs it once, and its result goes into updates, from which
 * deletedEvents emits the deleted faces. deleteFace removes the row and the images and reselects a
 * face when needed.
 */
package video.reface.apA.facechooser

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import video.reface.apA.Prefs
import video.reface.apA.RefaceApp
import video.reface.apA.data.Face
import video.reface.apA.data.FaceDao
import video.reface.apA.data.FaceImageStorage
import video.reface.apA.reface.Reface
import unnamed.FaceImageDeleteTask

class FaceVersionUpdater(refaceApp: RefaceApp) {

    val dao: FaceDao = refaceApp.db.faceDao()
    @JvmField val faceStorage: FaceImageStorage = refaceApp.faceStorage
    val reface: Reface = refaceApp.reface
    val prefs: Prefs = refaceApp.prefs

    data class ValidateResult(val valid: List<Face>, val invalid: List<Face>)

    class FacesRemovedException : Exception()

    /**
     * A SingleSubject keeps only its first success; later onSuccess calls are ignored, so
     * deletedEvents reflects that first result.
     */
    val updates = SingleSubject.create<ValidateResult>()
    /**
     * Emits once, and only when that result holds invalid faces; otherwise it completes empty.
     */
    val deletedEvents: Flowable<List<Face>> = updates
        .map { it.invalid }
        .filter { it.isNotEmpty() }
        .toFlowable()

    fun validateFaceVersion(): Single<ValidateResult> =
        dao.loadAll().subscribeOn(Schedulers.io())
            .map { faces -> faces.filter { it.id != "Original" } }
            .flatMap { faces ->
                if (faces.isNotEmpty()) {
                    // Faces missing from the returned map get an empty versions list, so
                    // FaceUploadMapper treats them as lacking "v2".
                    reface.faceVersions(faces.map { it.id })
                        .map { versions ->
                            faces.map { face ->
                                face.copy(
                                    versions = versions[face.id] ?: listOf()
                                )
                            }
                        }
                } else {
                    Single.just(listOf<Face>())
                }
            }
            .map { faces ->
                val valid = faces.filter { it.originalImageUrl.isNotEmpty() }
                // Subtracts by equality, so every face not in valid lands in invalid.
                val invalid = faces - valid
                ValidateResult(valid, invalid)
            }
            .flatMap { result ->
                Completable.mergeArray(
                    Observable.fromIterable(result.valid)
                        .concatMapCompletable { face -> dao.save(face) },
                    Observable.fromIterable(result.invalid)
                        .concatMapCompletable(::deleteFace)
                ).toSingleDefault(result)
            }
            .doOnSuccess { result ->
                val selectedFace = result.valid.find { it.id == prefs.selectedFaceId }
                    ?: result.valid.firstOrNull()
                // Keeps the current selection if it is still valid, else takes the first valid
                // face, else stores an empty id; e.g. selected "b" not valid and valid [a, c]
                // gives "a".
                prefs.selectedFaceId = selectedFace?.id ?: ""
            }

    /**
     * Loads the faces with these ids and brings each to the current version (FaceUploadMapper).
     */
    fun checkVersionAndUploadFace(faceIds: List<String>): Observable<Face> =
        Observable.fromIterable(faceIds)
            .concatMapMaybe { dao.load(it) }
            .concatMapSingle(FaceUploadMapper(this))

    /**
     * Run when a swap fails with AddNewFaceException: checks the versions again and fails with
     * FacesRemovedException when faces had to be deleted.
     */
    fun validateFaceVersionOnSwap(): Single<Unit> =
        validateFaceVersion()
            .doOnSuccess(FaceVersionUpdateConsumer(this))
            .map(HasInvalidFacesMapper)
            .map(ThrowIfFacesRemovedMapper)

    internal fun deleteFace(face: Face): Completable {
        // The selection check passed to Maybe.just is computed when deleteFace is called, not when
        // the Completable runs.
        return dao.delete(face.id)
            .andThen(
                Completable.fromCallable(FaceImageDeleteTask<Any>(0, this, face))
            )
            .andThen(
                Completable.fromCallable(FaceImageDeleteTask<Any>(1, this, face))
            )
            .andThen(
                // If the deleted face was the selected one, select the first remaining non-original face
                Maybe.just(prefs.selectedFaceId == face.id)
                    .flatMap { selected ->
                        if (selected) {
                            // The list is read after the row delete has completed.
                            dao.loadAll().toMaybe()
                        } else {
                            Maybe.empty<List<Face>>()
                        }
                    }
                    .doOnSuccess { faces ->
                        val filtered = faces.filter { it.id != "Original" }
                        // Picks by loadAll order, skipping "Original"; with none left, the id
                        // becomes empty.
                        val selectedFace = filtered.firstOrNull()
                        prefs.selectedFaceId = selectedFace?.id ?: ""
                    }
                    .ignoreElement()
            )
    }

    // The stored faces are checked once at start; the result feeds updates and deletedEvents.
    init {
        validateFaceVersion()
            .doOnSuccess(FaceVersionUpdatedLogger)
            .subscribe(FaceVersionUpdateConsumer(this), FaceVersionUpdateErrorLogger)
    }

    companion object {
        val TAG = FaceVersionUpdater::class.java.simpleName
    }
}
