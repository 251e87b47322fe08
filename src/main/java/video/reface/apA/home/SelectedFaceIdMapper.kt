/*
 * Ignores its input and returns the selected face id currently read from the app prefs.
 */
package video.reface.apA.home

import io.reactivex.functions.Function

class SelectedFaceIdMapper(
    private val repository: FaceRepository
) : Function<String, String> {
    override fun apply(t: String): String {
        return repository.refaceApp.prefs.selectedFaceId
    }
}
