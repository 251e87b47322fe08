/*
 * Checks that the home feed really draws the images it loads from the backend. It renders the
 * promo view and the first collection item into bitmaps and compares their centre pixels with
 * expected RGB values. Both views are first awaited until their Fresco hierarchy holds an image.
 * Drawing them once and then advancing the main looper by one second lets their fade-in finish
 * before the colours are read.
 */
package video.reface.apA.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import video.reface.apA.BackendTest
import video.reface.apA.R
import video.reface.apA.Screens
import java.time.Duration
import kotlin.math.abs

/** The home feed draws the stand-in server's images. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class HomeImagesTest : BackendTest() {

    @Test
    fun feedDrawsThePromoAndCollectionImagesInTheServersColours() {
        // Onboarding is skipped, so home shows the feed.
        app.prefs.isFirstAppRun = false
        val home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val promo = Screens.await(what = "promo image") {
            home.findViewById<SimpleDraweeView>(R.id.itemHomePromoImage)?.takeIf { it.hierarchy.hasImage() }
        }
        val gif = Screens.await(what = "collection image") {
            (home.findViewById<RecyclerView>(R.id.itemHomeCollectionRecycler)?.getChildAt(0) as? SimpleDraweeView)?.takeIf { it.hierarchy.hasImage() }
        }
        // Robolectric draws no frames of its own: a first drawing starts the images' fade-in, and the clock runs past it.
        centre(promo)
        centre(gif)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertColour(0xcc3366, promo)
        assertColour(0xff9933, gif)
    }

    /**
     * Draws the whole view into an ARGB bitmap of its own size and returns the middle pixel. The
     * view must already be laid out, because a zero width or height makes createBitmap throw.
     */
    private fun centre(view: View): Int {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    /** The view's centre pixel is [rgb], give or take the lossy formats' error. */
    private fun assertColour(rgb: Int, view: View) {
        val pixel = centre(view)
        // The red, green and blue bytes (shifts 16, 8 and 0) may each differ by at most 8, so an
        // expected channel of 100 accepts 92 to 108. The alpha must also be fully opaque.
        val close = listOf(16, 8, 0).all { abs((pixel shr it and 0xff) - (rgb shr it and 0xff)) <= 8 }
        assertTrue("centre of ${view.javaClass.simpleName} is #%06x, not #%06x".format(pixel and 0xffffff, rgb), close && Color.alpha(pixel) == 255)
    }
}
