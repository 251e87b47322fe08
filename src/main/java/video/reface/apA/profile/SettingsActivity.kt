/*
 * Settings screen: wires the back, legal link, debug and erase buttons to their actions and shows
 * SettingsViewModel state in the views. purchased toggles the Pro badge. erased drives a progress
 * bar, the erase button's enabled state and the result dialogs. Erasing runs only after the user
 * confirms a dialog.
 */
package video.reface.apA.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import video.reface.apA.BaseActivity
import video.reface.apA.R
import video.reface.apA.debug.DebugSettingsActivity
import video.reface.apA.dialogCancelOk
import video.reface.apA.dialogOk
import video.reface.apA.linkToEventTag
import video.reface.apA.logEvent
import video.reface.apA.observe
import video.reface.apA.openLink
import video.reface.apA.util.ExceptionMapper
import video.reface.apA.util.LiveResult

/**
 * Opened from the profile: the legal links, the Pro state, debug settings where the build has them,
 * and erasing the user's data.
 */
class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Scoped to this activity, so an erase in flight and its result survive a configuration
        // change.
        val model = ViewModelProvider(this)[SettingsViewModel::class.java]

        findViewById<View>(R.id.buttonBack).setOnClickListener { finish() }

        // Each link is logged under the tag linkToEventTag gives it, then opened.
        mapOf(
            R.id.termsOfUse to R.string.settings_terms_of_use_link,
            R.id.privacyPolicy to R.string.settings_privacy_policy_link,
            R.id.about to R.string.settings_about_link
        ).forEach { (viewId, linkRes) ->
            findViewById<View>(viewId).setOnClickListener {
                // The link is read on tap, and its text decides both the analytics tag and the
                // page that opens.
                val link = getString(linkRes)
                analyticsDelegate.defaults.logEvent(linkToEventTag(link), "source" to "settings")
                openLink(link)
            }
        }

        // Hidden unless the view model reports debug settings; the click handler is set either
        // way.
        findViewById<View>(R.id.buttonDebug).isVisible = model.hasDebugSetting
        findViewById<View>(R.id.buttonDebug).setOnClickListener {
            startActivity(Intent(this, DebugSettingsActivity::class.java))
        }

        observe(model.purchased) { findViewById<View>(R.id.proStatus).isVisible = it }

        findViewById<View>(R.id.buttonEraseData).setOnClickListener {
            // Cancel does nothing; only OK starts the erase.
            dialogCancelOk(R.string.settings_erase_data, getString(R.string.settings_erase_data_message), {}) {
                model.eraseData()
            }
        }

        // While Loading, the button is disabled so a second erase cannot start. Success and
        // Failure each show a dialog, and the Failure dialog shows the message ExceptionMapper
        // makes from the exception.
        observe(model.erased) { result ->
            findViewById<ProgressBar>(R.id.progress).isVisible = result is LiveResult.Loading
            findViewById<View>(R.id.buttonEraseData).isEnabled = result !is LiveResult.Loading
            when (result) {
                is LiveResult.Success -> dialogOk(R.string.settings_erase_data, R.string.settings_erase_data_done) {}
                is LiveResult.Failure -> dialogOk(R.string.dialog_oops, ExceptionMapper.toMessage(result.exception)) {}
                else -> {}
            }
        }
    }
}
