/*
 * Shows every stored face in a list fed by the view model's LiveData and shows an empty-state view
 * when there are none. Each row's more button opens a popup menu. Its actions delete the face,
 * clear its versions, or drop its original image, and each write runs on the io scheduler without
 * waiting for the result.
 */
package video.reface.apA.debug.faces

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.debug_fragment_users.*
import video.reface.apA.R
import video.reface.apA.data.Face
import video.reface.apA.refaceApp

class DebugFacesFragment : Fragment(R.layout.debug_fragment_users), DebugFaceItemAction {

    private val viewModel: DebugFacesViewModel by lazy { ViewModelProvider(this)[DebugFacesViewModel::class.java] }
    /**
     * Created with the fragment, so it outlives a destroyed view and is attached to the new list
     * again in onViewCreated.
     */
    private val adapter = DebugFacesAdapter(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        debugFacesList.adapter = adapter
        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed and the
        // synthetic view references below are only touched while the view exists.
        viewModel.faces.observe(viewLifecycleOwner) {
            adapter.faces.clear()
            adapter.faces.addAll(it)
            adapter.notifyDataSetChanged()

            debugFacesList.isVisible = it.isNotEmpty()
            debugFacesListEmpty.isVisible = it.isEmpty()
        }
    }

    override fun moreClicked(face: Face, view: View) {
        val menu = PopupMenu(view.context, view, Gravity.BOTTOM)
        menu.menuInflater.inflate(R.menu.debug_item_face_menu, menu.menu)
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.actionDebugItemFaceDelete -> {
                    viewModel.refaceApp().db.faceDao()
                        .delete(face.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                }
                R.id.actionDebugItemFaceClearVersion -> {
                    // Saves the face with an empty version list first. andThen starts
                    // faceVersionDelete only after that save completes.
                    viewModel.refaceApp().db.faceDao()
                        .save(face.copy(versions = emptyList()))
                        .andThen(viewModel.refaceApp().reface.faceVersionDelete(face.id))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                }
                R.id.actionDebugItemFaceRemoveOriginal -> {
                    viewModel.refaceApp().db.faceDao()
                        .save(face.copy(originalImageUrl = ""))
                        .subscribeOn(Schedulers.io())
                        .subscribe()
                }
            }
            // Returning true marks every click as handled, including ids not matched above.
            true
        }
        menu.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
