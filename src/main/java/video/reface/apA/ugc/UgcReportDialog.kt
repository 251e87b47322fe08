package video.reface.apA.ugc

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.refaceApp

class UgcReportDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * Fragment tag passed to show by UgcTestWarningDialog.
         */
        val TAG = UgcReportDialog::class.java.simpleName
    }

    /**
     * Looked up by a safe cast of the host context, so a host that does not implement it gets no
     * callback, yet the dialog still closes.
     */
    interface Listener {
        fun onReportSent()
    }

    /**
     * Resolved lazily on the first button tap; the !! throws if the dialog was shown without
     * "SOURCE_EXTRA" arguments.
     */
    private val params: UgcParams by lazy {
        requireArguments().getParcelable<UgcParams>("SOURCE_EXTRA")!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 12) {
            (context as? Listener)?.onReportSent()
            // Allowing state loss lets the dismiss go through even after the host has saved its
            // state, where a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val bottomSheetDialog = dialog as BottomSheetDialog
        // Opens the sheet fully rather than at its collapsed peek height, so all reason buttons
        // show.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        breadcrumb(UgcReportDialog::class.java.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_ugc_report_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(UgcReportDialog::class.java.simpleName, "onDestroy")
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener {
            this.dismissAllowingStateLoss()
        }

        // mapOf keeps insertion order, so buttons appear top to bottom in this order; the values
        // are the reason names sent to analytics.
        val buttonsWithReasons: Map<Int, String> = mapOf(
            R.string.ugc_reporting_face_swap_inaccurate to "swap_fails",
            R.string.ugc_reporting_nudity_or_sexual to "nudity",
            R.string.ugc_reporting_hateful_or_abusive to "hate",
            R.string.ugc_reporting_violence_scene to "violence",
            R.string.ugc_reporting_political_issue to "political",
            R.string.ugc_reporting_intellectual_property_violation to "copyright"
        )
        // Each button is inflated without attaching, so its listener is set before it is added to
        // the container.
        buttonsWithReasons.forEach { (stringId, reason) ->
            LayoutInflater.from(requireContext()).inflate(
                R.layout.button_report_variant,
                requireView().findViewById<LinearLayout>(R.id.reportButtonsContainer),
                false
            ).let { reportBtn ->

                reportBtn.findViewById<MaterialButton>(R.id.buttonReportVariant).text =
                    getString(stringId)

                reportBtn.setOnClickListener {
                    // Plus builds a new map, so a "reason" key already in eventData is replaced by
                    // this reason.
                    refaceApp().analyticsDelegate.defaults.logEvent(
                        "report_reason_tap",
                        params.eventData + ("reason" to reason)
                    )
                    if (reason == "copyright") {
                        // Only a source of exactly "image" picks the image link; "video" or any
                        // other value picks the video link.
                        val uriId = if (params.source == "image") {
                            R.string.ugc_report_copyright_link_image
                        } else {
                            R.string.ugc_report_copyright_link_video
                        }
                        // sourceId fills the format argument of the chosen link string.
                        val uri = Uri.parse(getString(uriId, params.sourceId))
                        Intent(Intent.ACTION_VIEW, uri)
                            .let { startActivityForResult(it, 12) }
                    } else {
                        (context as? Listener)?.onReportSent()
                        dismissAllowingStateLoss()
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.reportButtonsContainer).addView(
                    reportBtn
                )
            }
        }
    }
}
