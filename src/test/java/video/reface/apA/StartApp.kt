package video.reface.apA

import android.app.Activity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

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
        Screens.captureScreen(out)
        println("Started ${cls.name} against the stand-in backend at ${System.getProperty("backend.base.url")}")
        Screens.visibleTexts().forEach { println("  | $it") }
        println("Screenshot: ${out.absolutePath}")
    }

}
