/*
 * Bottom sheet shown before reporting, with a close button and a report button. The show helper
 * puts UgcParams in the arguments under "SOURCE_EXTRA" and uses TAG. A report tap logs
 * "report_tap" with the event data. It then passes the same params to a new UgcReportDialog and
 * closes this sheet.
 */
package video.reface.apA.ugc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.refaceApp

class UgcTestWarningDialog : BottomSheetDialogFragment() {

    companion object {
        @JvmField
        val TAG = UgcTestWarningDialog::class.java.simpleName
        /**
         * Arguments are set before show so the params are in place when the fragment reads them.
         */
        @JvmStatic
        fun show(fragmentManager: FragmentManager, sourceParams: UgcParams) =
            UgcTestWarningDialog()
                .also { it.arguments = bundleOf("SOURCE_EXTRA" to sourceParams) }
                .show(fragmentManager, TAG)
    }

    /**
     * Read lazily on the first report tap; the !! throws if the dialog was not created through
     * show.
     */
    private val params: UgcParams by lazy { requireArguments().getParcelable<UgcParams>("SOURCE_EXTRA")!! }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        breadcrumb(UgcTestWarningDialog::class.java.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_ugc_test_warning_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(UgcTestWarningDialog::class.java.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose)
            .setOnClickListener { dismissAllowingStateLoss() }

        requireView().findViewById<MaterialButton>(R.id.buttonReport).setOnClickListener {
            refaceApp().analyticsDelegate.defaults.logEvent("report_tap", params.eventData)
            // Shown on the parent manager so the report dialog outlives this sheet, which is
            // dismissed just below; a child manager would go away with it.
            UgcReportDialog()
                .also { it.arguments = bundleOf("SOURCE_EXTRA" to params) }
                .show(parentFragmentManager, UgcReportDialog.TAG)
            dismissAllowingStateLoss()
        }
    }

}
