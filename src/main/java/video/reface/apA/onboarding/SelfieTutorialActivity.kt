/*
 * Offers three ways to supply a face during onboarding: a selfie in NewImageActivity, a gallery
 * image, or skipping through SkipSelfieDialog. A gallery pick returns a content URI that goes to
 * ImageCropActivity under the same face request code as the selfie screen. Both paths therefore
 * end in one branch of onActivityResult. That branch stores the returned face id in prefs, opens
 * ProOnboardingActivity and finishes with CODE_FINISH, so OnboardingActivity closes too.
 */
package video.reface.apA.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.logEvent
import video.reface.apA.billing.ProOnboardingActivity
import video.reface.apA.newimage.ImageCropActivity
import video.reface.apA.newimage.NewImageActivity
import video.reface.apA.openLink
import video.reface.apA.refaceApp
import video.reface.apA.replaceClickSpan
import video.reface.apA.util.SafeLinkMovementMethod

class SelfieTutorialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_selfie_tutorial)

        findViewById<TextView>(R.id.tvSelfieTutorialDontWorry).movementMethod =
            SafeLinkMovementMethod()
        replaceClickSpan(
            findViewById<TextView>(R.id.tvSelfieTutorialDontWorry), true
        ) { link: String ->
            analyticsDelegate.defaults.logEvent("how_it_works_tap", "source" to "onboarding")
            openLink(link)
        }

        findViewById<FloatingActionButton>(R.id.buttonBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btnSkip).setOnClickListener {
            analyticsDelegate.defaults.logEvent("onboarding_photo_skip")
            SkipSelfieDialog().show(
                supportFragmentManager,
                SkipSelfieDialog.TAG
            )
        }

        findViewById<MaterialButton>(R.id.buttonTakeSelfie).setOnClickListener {
            analyticsDelegate.defaults.logEvent(
                "onboarding_selfie_tap",
                "source" to "tutorial_screen"
            )
            // onActivityResult accepts a face only when the result code equals CODE_CREATE_FACE,
            // not RESULT_OK.
            startActivityForResult(Intent(this, NewImageActivity::class.java), CODE_CREATE_FACE)
        }

        findViewById<MaterialButton>(R.id.buttonUploadFromGallery).setOnClickListener {
            analyticsDelegate.defaults.logEvent("onboarding_gallery_tap")
            val intent = Intent().apply {
                type = "image/*"
                action = Intent.ACTION_GET_CONTENT
            }
            startActivityForResult(intent, CODE_UPLOAD_FROM_GALLERY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the data intent and its faceId extra are dereferenced with !!, so a result with
        // this code but either value absent throws NullPointerException.
        if (requestCode == CODE_CREATE_FACE && resultCode == CODE_CREATE_FACE) {
            val faceId = data!!.getStringExtra("faceId")
            refaceApp().prefs.selectedFaceId = faceId!!

            val intent = Intent(this, ProOnboardingActivity::class.java).apply {
                putExtra("previous_screen", "onboarding")
            }
            startActivityForResult(intent, PRO_ONBOARDING_REQUEST_CODE)
            // Result 11 is set before finish, so OnboardingActivity, which started this screen
            // with request code 11, also closes; ProOnboardingActivity stays as the next screen.
            setResult(CODE_FINISH)
            finish()
        } else if (requestCode == CODE_UPLOAD_FROM_GALLERY && resultCode == RESULT_OK) {
            val intent = Intent(this, ImageCropActivity::class.java)
            // The crop screen is started with CODE_CREATE_FACE, so its outcome is handled exactly
            // like a selfie result.
            intent.putExtra("image_uri", data?.data ?: error("Required value was null."))
            startActivityForResult(intent, CODE_CREATE_FACE)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        private const val CODE_CREATE_FACE: Int = 1
        private const val CODE_UPLOAD_FROM_GALLERY: Int = 2
        private const val CODE_FINISH: Int = 11

        private const val PRO_ONBOARDING_REQUEST_CODE: Int = 42
    }
}
