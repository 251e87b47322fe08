/*
 * A bottom sheet that shows a notice about deleting a face. It opens fully expanded, and both the
 * close button and the got-it button simply dismiss it. Breadcrumbs record when its view is
 * created and when it is destroyed.
 */
package video.reface.apA.swap

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.R
import video.reface.apA.breadcrumb

class DeleteFaceDialog : BottomSheetDialogFragment() {

    companion object {
        val TAG = DeleteFaceDialog::class.java.simpleName
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_delete_face_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            // dismissAllowingStateLoss still closes the sheet after the host's state has been
            // saved, where dismiss would throw.
            dismissAllowingStateLoss()
        }

        requireView().findViewById<MaterialButton>(R.id.buttonGotIt).setOnClickListener {
            // This button has the same effect as the close button.
            dismissAllowingStateLoss()
        }
    }
}
