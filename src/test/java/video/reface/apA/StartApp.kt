package video.reface.apA

import android.app.Activity
import android.os.Looper
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as a phone would: the stand-in backend, RefaceApp from the manifest, then the
 * launcher activity. Prints the texts on screen and writes target/screenshots/start-app.png.
 * Plain `mvn test` skips it (its name matches no Surefire include): `mvn -q -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartApp : BackendTest() {
    @Test
    fun start() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertNotNull("no launcher activity in the manifest", launch)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch!!.component!!.className) as Class<out Activity>
        Robolectric.buildActivity(cls, launch).setup()
        // Let the first network results arrive.
        val end = System.currentTimeMillis() + 4000
        while (System.currentTimeMillis() < end) { Screens.idle(); Thread.sleep(20) }
        val out = File("target/screenshots/start-app.png")
        // Robolectric draws no frames of its own: a first drawing starts the images' fade-in, and
        // the clock runs past it before the screenshot.
        Screens.captureScreen(out)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Screens.captureScreen(out)
        println("Started ${cls.name} against the stand-in backend at ${System.getProperty("backend.base.url")}")
        Screens.visibleTexts().forEach { println("  | $it") }
        println("Screenshot: ${out.absolutePath}")
    }

}
