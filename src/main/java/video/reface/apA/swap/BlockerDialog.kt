/*
 * A bottom sheet that offers to buy or to watch an ad. Creating its view records in preferences
 * that it was shown. Buy starts BuyActivity from the host activity with request code 42, so the
 * result arrives in the activity. The ad button notifies two receivers: the host activity, when it
 * implements Listener, and a callback claimed from the host's registry under the callback_id
 * argument. Dismissal claims that id again.
 */
package video.reface.apA.swap

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.R
import video.reface.apA.billing.BuyActivity
import video.reface.apA.breadcrumb
import video.reface.apA.refaceApp
import video.reface.apA.util.HasCallbackRegistry

class BlockerDialog : BottomSheetDialogFragment() {

    companion object {
        val TAG = BlockerDialog::class.java.simpleName
    }

    interface Listener {
        fun onAd()
    }

    var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement Listener, the field becomes null and the ad button
        // reaches only the registry callback.
        this.listener = context as? Listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        breadcrumb(javaClass.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_blocker_dialog, container, false)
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

        // Written each time the view is created, including after recreation, and stored
        // asynchronously by apply.
        refaceApp().prefs.prefs.edit().putBoolean("blocker_dialog_shown", true).apply()

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().findViewById<View>(R.id.buttonBuy).setOnClickListener {
            val intent = Intent(activity, BuyActivity::class.java)
            intent.putExtra(
                "previous_screen",
                arguments?.getString("previous_screen") ?: "unknown"
            )
            intent.putExtra("SOURCE_EXTRA", "reface_remove_ads_tap")
            // Started on the activity rather than the fragment, so the host must handle request
            // code 42 itself.
            activity!!.startActivityForResult(intent, 42)
        }

        requireView().findViewById<View>(R.id.buttonAd).setOnClickListener {
            listener?.onAd()
            // Nothing further happens if the id, the registry or a matching callback is missing.
            arguments?.getString("callback_id")?.let {
                (activity as? HasCallbackRegistry)?.callbackRegistry?.claim<BlockerDialog.Listener>(it)
            }?.let {
                it.onAd()
            }
            // Both ad receivers are notified before the sheet closes.
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // release the callback registered for this dialog
        arguments?.getString("callback_id")?.let {
            (activity as? HasCallbackRegistry)?.callbackRegistry?.claim<BlockerDialog.Listener>(it)
        }
    }
}
