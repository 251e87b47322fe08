/*
 * Shows a text banner that grows open, stays for a moment, then shrinks and hides, by animating
 * the panel's own layout height. Each show() call builds a fresh AnimatorSet. One listener makes
 * the panel visible when the set starts and another hides it when the set ends, while both height
 * animators drive updateHeight.
 */
package video.reface.apA.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlinx.android.synthetic.main.notification_panel.view.*
import video.reface.apA.R

class NotificationPanel(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        inflate(context, R.layout.notification_panel, this)
        this.visibility = View.GONE
    }

    /**
     * Runs on each animation frame; requestLayout is needed for the new height to take effect.
     */
    private fun updateHeight(animation: ValueAnimator) {
        layoutParams.height = animation.animatedValue as Int
        requestLayout()
    }

    fun show(text: String) {
        notificationText.text = text
        // The target height is the text view's declared layout height, not its measured one.
        val textHeight = notificationText.layoutParams.height
        val openAnim = ValueAnimator.ofInt(1, textHeight).apply {
            duration = 300
            addUpdateListener(::updateHeight)
        }
        val closeAnim = ValueAnimator.ofInt(textHeight, 1).apply {
            duration = 300
            addUpdateListener(::updateHeight)
        }
        val set = AnimatorSet()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) {
                this@NotificationPanel.visibility = View.VISIBLE
            }
        })
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
                this@NotificationPanel.visibility = View.GONE
            }
        })
        set.play(openAnim)
        // closeAnim waits for both the 2000 ms delay and openAnim, which all start with the set,
        // so closing begins about 2000 ms in and ends near 2300 ms.
        set.play(closeAnim).after(2000).after(openAnim)
        set.start()
    }
}
