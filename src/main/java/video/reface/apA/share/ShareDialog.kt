/*
 * Bottom sheet that offers share targets but only routes taps, leaving the sharing itself to its
 * host. The host is bound as Listener when the sheet attaches. Each option logs a breadcrumb,
 * closes the sheet and then calls the matching Listener method. The close button only dismisses
 * the sheet.
 */
package video.reface.apA.share

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import video.reface.apA.R
import video.reface.apA.breadcrumb

class ShareDialog : BottomSheetDialogFragment() {

    /**
     * Set in onAttach; reading it before attach throws UninitializedPropertyAccessException.
     */
    lateinit var listener: Listener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the attaching context is checked, not a parent fragment; a context that does not
        // implement Listener fails the attach at once with ClassCastException.
        listener = context as? Listener
            ?: throw ClassCastException("$context should implement ${Listener::class.java}")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_share_dialog, container, false)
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

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose)
            .setOnClickListener { dismissAllowingStateLoss() }

        requireView().findViewById<LinearLayout>(R.id.igStory)
            .setOnClickListener {
                breadcrumb(TAG, "stories clicked")
                // Dismissing with state loss allowed means a tap after the state is saved does not
                // throw. The sheet closes before the host starts its share flow.
                dismissAllowingStateLoss()
                listener.onInstagram()
            }

        requireView().findViewById<TextView>(R.id.whatsApp)
            .setOnClickListener {
                breadcrumb(TAG, "whatsapp clicked")
                dismissAllowingStateLoss()
                listener.onWhatsApp()
            }

        requireView().findViewById<TextView>(R.id.fbMessenger)
            .setOnClickListener {
                breadcrumb(TAG, "facebook messenger clicked")
                dismissAllowingStateLoss()
                listener.onMessenger()
            }

        requireView().findViewById<TextView>(R.id.message)
            .setOnClickListener {
                breadcrumb(TAG, "phone message app clicked")
                dismissAllowingStateLoss()
                listener.onMessage()
            }

        requireView().findViewById<TextView>(R.id.more)
            .setOnClickListener {
                breadcrumb(TAG, "more clicked")
                dismissAllowingStateLoss()
                listener.onShareMore()
            }
    }

    interface Listener {
        fun onInstagram()
        fun onWhatsApp()
        fun onShareMore()
        fun onMessenger()
        fun onMessage()
    }

    companion object {
        /**
         * Used by the click breadcrumbs; the lifecycle breadcrumbs use javaClass.simpleName, which
         * gives the same name for this class.
         */
        val TAG: String = ShareDialog::class.java.simpleName
    }
}
