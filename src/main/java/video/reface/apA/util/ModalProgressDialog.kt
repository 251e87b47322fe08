/*
 * Shows a progress layout as a dialog fragment over a transparent window. The dialog cannot be
 * cancelled by the user, and the back key closes the host activity instead of the dialog.
 */
package video.reface.apA.util

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import video.reface.apA.R

class ModalProgressDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(requireContext(), theme) {
            /**
             * Overriding back bypasses the dialog's own cancel handling, so pressing back leaves
             * the screen rather than only dismissing the progress.
             */
            override fun onBackPressed() {
                activity?.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_modal_progress, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Turning off cancellation stops outside touches and cancel requests from dismissing the
        // dialog.
        isCancelable = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
