/*
 * Bottom sheet shown from the selfie tutorial's skip button, whose three buttons share one
 * listener class keyed by an action number. Action 0 closes the sheet, 1 opens the selfie camera
 * screen, and 2 skips face creation. Skipping clears the is_first_app_run flag, then sets result
 * CODE_FINISH on the host activity and finishes it, which lets OnboardingActivity finish as well.
 * Breadcrumbs are recorded when the view is created and when the fragment is destroyed.
 */
package video.reface.apA.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.R
import video.reface.apA.breadcrumb
import video.reface.apA.logEvent
import video.reface.apA.newimage.NewImageActivity
import video.reface.apA.refaceApp

class SkipSelfieDialog : BottomSheetDialogFragment() {
    companion object {
        val TAG: String = SkipSelfieDialog::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        breadcrumb(SkipSelfieDialog::class.java.simpleName, "onCreateView")
        return inflater.inflate(R.layout.fragment_skip_selfie_dialog, container, false)
    }

    override fun onDestroy() {
        breadcrumb(SkipSelfieDialog::class.java.simpleName, "onDestroy")
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FloatingActionButton>(R.id.buttonClose).setOnClickListener(
            SkipSelfieDialogClickListener(0, this)
        )
        requireView().findViewById<MaterialButton>(R.id.buttonTakeSelfie).setOnClickListener(
            SkipSelfieDialogClickListener(1, this)
        )
        requireView().findViewById<MaterialButton>(R.id.buttonSkip).setOnClickListener(
            SkipSelfieDialogClickListener(2, this)
        )
    }

    /**
     * Each button gets its own instance. The dialog reference gives access to the app object and
     * the host activity at click time.
     */
    class SkipSelfieDialogClickListener(
        private val action: Int,
        private val target: SkipSelfieDialog
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            when (action) {
                // dismissAllowingStateLoss does not throw if the host activity's state was already
                // saved, unlike plain dismiss.
                0 -> target.dismissAllowingStateLoss()
                1 -> {
                    // Unlike action 2, the sheet is not dismissed here, so it is still showing if
                    // the user returns from NewImageActivity without a face.
                    target.refaceApp().analyticsDelegate.defaults.logEvent("onboarding_selfie_tap", "source" to "skip_screen")
                    // Started from the host activity with its face request code, so the face result
                    // reaches SelfieTutorialActivity.onActivityResult as its own selfie button's does.
                    target.requireActivity().startActivityForResult(
                        Intent(
                            target.requireActivity(),
                            NewImageActivity::class.java
                        ),
                        CODE_CREATE_FACE
                    )
                }

                2 -> {
                    target.refaceApp().analyticsDelegate.defaults.logEvent("onboarding_photo_skip_success")
                    // apply updates the in-memory prefs at once and writes to disk in the
                    // background, so the flag holds even though the activity finishes right after.
                    target.refaceApp().prefs.prefs.edit().putBoolean("is_first_app_run", false).apply()
                    target.dismissAllowingStateLoss()
                    val appActivity = target.requireActivity()
                    // Result 11 must match CODE_FINISH in SelfieTutorialActivity and
                    // OnboardingActivity; the latter finishes only when both its request and
                    // result codes are 11.
                    appActivity.setResult(CODE_FINISH)
                    appActivity.finish()
                }
                else -> throw NullPointerException()
            }
        }

        companion object {
            /**
             * Changing this value here alone would leave OnboardingActivity open after a skip.
             */
            private const val CODE_FINISH: Int = 11

            /**
             * Must match CODE_CREATE_FACE in SelfieTutorialActivity.
             */
            private const val CODE_CREATE_FACE: Int = 1
        }

    }
}
