/*
 * Profile screen that wires the settings, add-face and edit-faces buttons and shows an
 * empty-favourites message driven by ProfileViewModel. Taps on a favourite gif arrive through the
 * GifListener callback, which logs analytics and opens SwapPrepareActivity with that gif.
 */
package video.reface.apA.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_profile.*
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.logEvent
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.breadcrumb
import video.reface.apA.data.Gif
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.facechooser.FaceChooserFragment
import video.reface.apA.grid.GifListener
import video.reface.apA.refaceApp
import video.reface.apA.swap.SwapPrepareActivity

class ProfileActivity : BaseActivity(), GifListener {

    /**
     * Each FaceChooserFragment attached here is made non-selectable and small, with the original
     * hidden, before the base class handles the attach.
     */
    override fun onAttachFragment(fragment: Fragment) {
        if (fragment is FaceChooserFragment) {
            fragment.selectable = false
            fragment.small = true
            fragment.showOriginal = false
        }
        super.onAttachFragment(fragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // Kept hidden until hasFavorites emits, so the message does not flash before the query
        // answers.
        noFavorites.isVisible = false

        buttonSettings.setOnClickListener {
            analyticsDelegate.defaults.logEvent("profile_settings_open")
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        addFace.setOnClickListener {
            // The dialog gets its options through arguments: the promo face version from config,
            // faces hidden, and the analytics event add_face with empty data.
            FaceChooserDialog().apply {
                arguments = bundleOf(
                    "target_version" to this@ProfileActivity.refaceApp().config.faceVersions.promo,
                    "show_faces" to false,
                    "event_name" to "add_face",
                    "event_data" to emptyMap<String, Any>(),
                )
            }.show(supportFragmentManager, null)
        }

        buttonEditFaces.setOnClickListener {
            analyticsDelegate.defaults.logEvent("edit_faces_tap")
            startActivity(Intent(this, EditFacesActivity::class.java))
        }

        // The model is scoped to this activity, so it and its query outlive rotation; the message
        // shows only when the emitted value is false.
        ViewModelProvider(this)[ProfileViewModel::class.java].hasFavorites.observe(this) { visible ->
            noFavorites.isVisible = !visible
        }
    }

    override fun onGifClick(view: View, gif: Gif) {
        breadcrumb(javaClass.simpleName, "favorite gif clicked id ${gif.id}")
        // The same event data is both logged and passed to SwapPrepareActivity as an extra.
        val eventData = GifEventData(gif.id.toString(), "favorite_gif")
        refaceApp().analyticsDelegate.defaults.logEvent("gif_tap", eventData)
        val starIntent = Intent(this, SwapPrepareActivity::class.java)
        starIntent.putExtra("video.reface.apA.GIF", gif)
        starIntent.putExtra("GIF_EVENT_DATA", eventData)
        startActivity(starIntent)
    }
}
