/*
 * Shows a bottom sheet built from the thanks layout, where both the close button and the main
 * button dismiss it, and reports each dismissal, however it was triggered, to an optional callback
 * set by the caller.
 */
package video.reface.apA.billing

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.R
import video.reface.apA.breadcrumb

class ThanksDialog : BottomSheetDialogFragment() {

    /**
     * Set by the owner of the dialog. onDismiss invokes it after the base class has handled the
     * dismissal. When it is null, nothing is called.
     */
    var dismissListener: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_thanks_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        breadcrumb(javaClass.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<FloatingActionButton>(R.id.buttonClose).apply {
            setOnClickListener {
                // Dismissing with state loss allowed means a tap that arrives after the host has
                // saved its state does not throw. The callback is still reached through onDismiss.
                dismissAllowingStateLoss()
            }
        }

        view.findViewById<MaterialButton>(R.id.button).apply {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
        }
    }
}
