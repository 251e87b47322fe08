package video.reface.apA

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/** Looking at the screen under Robolectric, and waiting for results posted to the main thread. */
object Screens {
    /** Every window drawn in the order it was added, with a dialog's dim (needs NATIVE graphics). */
    fun captureScreen(file: File) {
        idle()
        val windows = WindowManagerGlobal.getInstance().windowViews.filter { it.isShown && it.width > 0 }
        val bitmap = Bitmap.createBitmap(windows.maxOf { it.width }, windows.maxOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (v in windows) {
            val lp = v.layoutParams as? WindowManager.LayoutParams
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val loc = IntArray(2)
            v.getLocationOnScreen(loc)
            canvas.save()
            canvas.translate(loc[0].toFloat(), loc[1].toFloat())
            v.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Texts of all shown TextViews (buttons, tabs...) in every window, in drawing order. */
    fun visibleTexts(): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        WindowManagerGlobal.getInstance().windowViews.forEach(::walk)
        return out
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [value] gives a result (work on Rx's io() posts back there). */
    fun <T : Any> await(timeoutMs: Long = 10_000, what: String = "result", value: () -> T?): T {
        val deadline = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            idle()
            value()?.let { return it }
            if (System.nanoTime() > deadline) throw AssertionError("no $what after $timeoutMs ms")
            Thread.sleep(5)
        }
    }
}
