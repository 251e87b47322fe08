/*
 * A Runnable that resumes the given activity's postponed enter transition when run.
 */
package video.reface.apA.util

import android.app.Activity
import android.view.View

class StartPostponedTransition(val view: View, val activity: Activity) : Runnable {

    override fun run() {
        activity.startPostponedEnterTransition()
    }
}
