/*
 * Shows the first onboarding screen: a looping video whose remote-config URL goes through the HTTP
 * cache's proxy, a privacy-and-terms text with tappable links, and a button that opens
 * SelfieTutorialActivity. The tutorial is started for a result with CODE_FINISH. onActivityResult
 * closes this screen only when that same value comes back as the result code, so the onboarding
 * stack closes once the tutorial flow completes.
 */
package video.reface.apA.onboarding

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import androidx.core.net.toUri
import com.google.android.material.button.MaterialButton
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.linkToEventTag
import video.reface.apA.logEvent
import video.reface.apA.openLink
import video.reface.apA.refaceApp
import video.reface.apA.replaceClickSpan
import video.reface.apA.util.SafeLinkMovementMethod

class OnboardingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding)

        val config = refaceApp().config

        findViewById<VideoView>(R.id.videoView).apply {
            val httpCache = refaceApp().httpCache
            val video =
                httpCache.getProxyUrl(config.remoteConfig.getString("android_onboarding_video"))
            setVideoURI(video.toUri())

        }

        // Looping is set on the MediaPlayer handed over once the video is prepared, so the clip
        // restarts by itself.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mp -> mp.isLooping = true }
        findViewById<VideoView>(R.id.videoView).setZOrderOnTop(false)
        findViewById<VideoView>(R.id.videoView).start()
        // Link spans only react to taps once a movement method is set; each tapped link logs an
        // event named by linkToEventTag and is then opened.
        findViewById<TextView>(R.id.tvPrivacyAndTerms).movementMethod = SafeLinkMovementMethod()
        replaceClickSpan(
            findViewById<TextView>(R.id.tvPrivacyAndTerms), true
        ) { link: String ->
            analyticsDelegate.defaults.logEvent(linkToEventTag(link), "source" to "onbording_screen")
            openLink(link)
        }
        analyticsDelegate.defaults.logEvent("onboarding_screen_open")
        findViewById<MaterialButton>(R.id.buttonGetStarted).setOnClickListener {
            analyticsDelegate.defaults.logEvent("onboarding_continue_tap")
            startActivityForResult(
                Intent(this, SelfieTutorialActivity::class.java),
                CODE_FINISH
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback is started here as well as in onCreate, so the video runs again after returning
        // from the tutorial or the background.
        findViewById<VideoView>(R.id.videoView).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // SelfieTutorialActivity and SkipSelfieDialog set result 11 before finishing. Any other
        // result, such as a back press, leaves this screen open.
        if (requestCode == CODE_FINISH && resultCode == CODE_FINISH) {
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        private const val CODE_FINISH: Int = 11
    }
}
