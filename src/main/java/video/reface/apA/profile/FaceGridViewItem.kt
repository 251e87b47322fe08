/*
 * A grid-cell container, created from XML through its two-argument constructor, whose measuring
 * reuses the width spec for its height.
 */
package video.reface.apA.profile

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class FaceGridViewItem : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    // Square item: height follows width
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
