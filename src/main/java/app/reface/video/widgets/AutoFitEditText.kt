package app.reface.video.widgets

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText whose text shrinks from the size set by applyTextSize until it fits the view's
 * height.
 */
class AutoFitEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var maxTextSize = textSize

    /** Sets the largest text size and fits the current text to it. */
    fun applyTextSize(unit: Int, size: Float) {
        maxTextSize = TypedValue.applyDimension(unit, size, resources.displayMetrics)
        fitText()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fitText()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fitText()
    }

    private fun fitText() {
        // The constructor sets the text before maxTextSize holds the style's size.
        if (maxTextSize == 0f) return
        val width = width - compoundPaddingLeft - compoundPaddingRight
        val height = height - compoundPaddingTop - compoundPaddingBottom
        val text = text ?: return
        var size = maxTextSize
        if (width > 0 && height > 0) {
            val paint = TextPaint(paint)
            // Steps down by 1px until the wrapped text is no taller than the view.
            while (size > 1f) {
                paint.textSize = size
                val layout = StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
                if (layout.height <= height) break
                size -= 1f
            }
        }
        if (size != textSize) super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
