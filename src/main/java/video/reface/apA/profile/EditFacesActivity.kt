/*
 * Shows the user's saved faces in a grid and lets them delete one face or all of them after a
 * confirmation dialog. onCreate wires the buttons, then gets EditFacesViewModel and observes its
 * faces LiveData, dropping the face with id "Original" before handing the list to FacesAdapter.
 * Single deletions come back through the adapter's Listener callback onDelete and are passed to
 * the view model. Delete-all runs straight against the database and face storage instead.
 */
package video.reface.apA.profile

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_edit_faces.*
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.logEvent
import video.reface.apA.refaceApp
import video.reface.apA.sentryError

class EditFacesActivity : BaseActivity(), FacesAdapter.Listener {

    private lateinit var model: EditFacesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_faces)
        buttonBack.setOnClickListener { finish() }
        buttonDeleteAll.setOnClickListener {
            AlertDialog.Builder(this@EditFacesActivity)
                .setTitle(R.string.edit_faces_confirm_del_all_title)
                .setPositiveButton(R.string.edit_faces_confirm_yes,
                    DialogInterface.OnClickListener { dialog, which ->
                        analyticsDelegate.defaults.logEvent("delete_face_success", ("number_of_deletions" to "all_faces"))
                        // Rows are deleted on an io thread first. Files in face storage are
                        // removed only after the database deletion completes. Errors are logged
                        // and then turned into completion, so nothing is thrown into the dialog
                        // callback.
                        model.refaceApp().db.faceDao().deleteAll()
                            .subscribeOn(Schedulers.io())
                            .doOnComplete { model.refaceApp().faceStorage.deleteAll() }
                            .doOnError { error -> sentryError(model::class.java.simpleName, "cannot delete all faces", error) }
                            .onErrorComplete()
                            .subscribe()
                    })
                .setNegativeButton(R.string.edit_faces_confirm_no) { _: DialogInterface, _: Int -> }
                .create()
                .show()
        }

        // It is safe to assign model after the click listeners above, because they read it only
        // when tapped, which cannot happen before onCreate returns.
        model = ViewModelProvider(this)[EditFacesViewModel::class.java]
        model.faces.observe(this@EditFacesActivity, Observer { allFaces ->
            val faces = allFaces.filter { face -> face.id != "Original" }
            // The adapter is built on the first emission only. Later emissions swap its list and
            // notify it, so the grid keeps the same adapter instance.
            if (gridView.adapter == null) {
                gridView.adapter = FacesAdapter(this@EditFacesActivity, faces)
            } else {
                (gridView.adapter as FacesAdapter).faces = faces
                (gridView.adapter as FacesAdapter).notifyDataSetChanged()
            }
        })
    }

    override fun onDelete(faceId: String, position: Int) {
        AlertDialog.Builder(this@EditFacesActivity)
            .setTitle(R.string.edit_faces_confirm_del_one_title)
            .setPositiveButton(R.string.edit_faces_confirm_yes,
                DialogInterface.OnClickListener { dialog, which ->
                    analyticsDelegate.defaults.logEvent("delete_face_success",
                        ("number_of_deletions" to "one_face"), ("face_order" to position))
                    // position is the index in the filtered list shown in the grid, and it is used
                    // only for the analytics event.
                    model.delete(faceId)
                })
            .setNegativeButton(R.string.edit_faces_confirm_no) { _: DialogInterface, _: Int -> }
            .create()
            .show()
    }
}
