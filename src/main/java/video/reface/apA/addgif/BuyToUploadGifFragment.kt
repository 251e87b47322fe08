/*
 * Shows a paid-upgrade screen for adding GIFs. The screen has a looping background video and a buy
 * button that opens BuyActivity. The video address is read from remote config and routed through
 * the app's HTTP cache proxy before it is handed to the VideoView. Playback starts in
 * onViewCreated and is started again in onResume.
 */
package video.reface.apA.addgif

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import video.reface.apA.R
import video.reface.apA.billing.BuyActivity
import video.reface.apA.refaceApp

class BuyToUploadGifFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_buy_to_upload_gif, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Starts the video again each time the fragment returns to the foreground, because
        // onViewCreated does not run again on a plain resume.
        requireView().findViewById<VideoView>(R.id.videoBg).start()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val videoBg = requireView().findViewById<VideoView>(R.id.videoBg)
        val cache = refaceApp().httpCache
        // Background video is served through the local HTTP cache
        val videoUri = cache.getProxyUrl(refaceApp().config.remoteConfig.getString("android_add_gif_screen_video"))
        val uri = Uri.parse(videoUri)
        videoBg.setVideoURI(uri)
        // Turns looping on once the media player is prepared, so the background video replays
        // without end.
        requireView().findViewById<VideoView>(R.id.videoBg).setOnPreparedListener { mp -> mp.isLooping = true }
        // Keeps the video surface below the rest of the window, so the buy button drawn over it
        // stays visible.
        requireView().findViewById<VideoView>(R.id.videoBg).setZOrderOnTop(false)
        requireView().findViewById<VideoView>(R.id.videoBg).start()

        requireView().findViewById<MaterialButton>(R.id.buttonBuy).setOnClickListener {
            val intent = Intent(activity, BuyActivity::class.java)
            // Both extras tell BuyActivity where the purchase flow was opened from.
            intent.putExtra("previous_screen", "add_gif")
            intent.putExtra("SOURCE_EXTRA", "pro_page")
            startActivity(intent)
        }

    }

}
