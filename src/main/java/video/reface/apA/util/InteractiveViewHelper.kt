package video.reface.apA.util

import android.view.View

/**
 * Tracks whether a view is attached, in a visible window and visible itself, and tells the
 * callback when that combined state changes.
 */
class InteractiveViewHelper(view: View, private val callback: Callback) {

    interface Callback {
        fun onInteractivityChanged(isInteractive: Boolean)
    }

    var isAttachedToWindow = view.isAttachedToWindow
    var isWindowVisible = view.windowVisibility == View.VISIBLE
    var isVisible = view.visibility == View.VISIBLE

    private var isInteractive = false

    /** Recomputes the state; the callback hears of a change only when notify is true. */
    fun update(notify: Boolean) {
        val interactive = isAttachedToWindow && isWindowVisible && isVisible
        if (interactive != isInteractive) {
            isInteractive = interactive
            if (notify) callback.onInteractivityChanged(interactive)
        }
    }
}
