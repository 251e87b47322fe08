/*
 * Exposes all stored faces as LiveData built from the face DAO's watchAll stream, which is
 * subscribed on the io scheduler and created once per view model.
 */
package video.reface.apA.debug.faces

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import io.reactivex.schedulers.Schedulers
import video.reface.apA.data.Face
import video.reface.apA.refaceApp
import video.reface.apA.toLiveData

class DebugFacesViewModel(application: Application) : AndroidViewModel(application) {

    val faces: LiveData<List<Face>> = refaceApp().db.faceDao().watchAll()
        .subscribeOn(Schedulers.io())
        .toLiveData()
}
