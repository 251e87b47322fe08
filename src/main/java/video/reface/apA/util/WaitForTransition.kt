package video.reface.apA.util

import android.app.Activity
import android.view.View
import androidx.core.view.OneShotPreDrawListener

/** Holds the enter transition until the view is about to be drawn (StartPostponedTransition). */
fun Activity.waitForTransition(view: View) {
    postponeEnterTransition()
    OneShotPreDrawListener.add(view, StartPostponedTransition(view, this))
}
