package video.reface.apA.addgif

import android.os.Bundle
import androidx.fragment.app.Fragment
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.refaceApp

/**
 * The add-GIF page of the navigation bar: the user's GIFs to upload and swap for subscribers, the
 * paywall for everyone else.
 */
class UploadGifActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_gif)
    }

    override fun onResume() {
        super.onResume()
        // Checked on each resume, so a purchase made from the paywall opens the gallery.
        val broPurchased = refaceApp().billing.broPurchased
        val current = supportFragmentManager.findFragmentById(R.id.uploadGifContainer)
        val fragment: Fragment = when {
            broPurchased && current !is GifGalleryFragment -> GifGalleryFragment()
            !broPurchased && current !is BuyToUploadGifFragment -> BuyToUploadGifFragment()
            else -> return
        }
        supportFragmentManager.beginTransaction().replace(R.id.uploadGifContainer, fragment).commit()
    }
}
