package app.reface.video.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import video.reface.apA.R

/** A TextView that draws a black outline under its text, as the meme captions look. */
class StrokedTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private val outlineWidth = resources.getDimension(R.dimen.meme_paint_stroke_width)

    override fun onDraw(canvas: Canvas) {
        val textLayout = layout
        if (textLayout != null) {
            // The outline pass with the text's own paint; super.onDraw then restores its colour
            // and draws the fill on top.
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = outlineWidth
            paint.strokeJoin = Paint.Join.MITER
            paint.color = Color.BLACK
            canvas.save()
            canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
            textLayout.draw(canvas)
            canvas.restore()
            paint.style = Paint.Style.FILL
        }
        super.onDraw(canvas)
    }
}
