/*
 * A URL span that hands clicks to a callback instead of opening the link, and lets the caller
 * choose underlining.
 */
package video.reface.apA.util

import android.text.TextPaint
import android.text.style.URLSpan
import android.view.View

class UrlClickListenerSpan(
    url: String,
    private val underline: Boolean,
    val clickCallback: ((url: String) -> Unit)
) : URLSpan(url) {
    override fun onClick(widget: View) {
        clickCallback(url)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = underline
    }
}
