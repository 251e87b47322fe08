/*
 * Link-click handling for TextViews that swallows any exception thrown while handling a touch and
 * reports the event as consumed.
 */
package video.reface.apA.util

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView

class SafeLinkMovementMethod : LinkMovementMethod() {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        try {
            return super.onTouchEvent(widget, buffer, event)
        } catch (e: Exception) {
            return true
        }
    }
}
