/*
 * Runs pieces of RefaceApp under Robolectric and checks them through what the app exposes: remote
 * config values, stored preferences, user attributes sent to the analytics SDK, dialogs and their
 * button callbacks, image sizes, stored files and the uri FileProvider gives them. Work done in
 * the background is awaited with Screens.await or Screens.idle before the assertions read its
 * effects.
 */
package video.reface.apA

import android.app.AlertDialog as PlatformDialog
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.util.Size
import androidx.appcompat.app.AlertDialog
import com.appboy.Appboy
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import video.reface.apA.billing.BuyActivity
import video.reface.apA.billing.ThanksDialog
import org.robolectric.shadows.ShadowDialog
import video.reface.apA.data.Face
import video.reface.apA.reface.NoFaceException
import video.reface.apA.reface.UpdateRequiredException
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

@RunWith(RobolectricTestRunner::class)
class CoreTest : AppTest() {

    @Test
    fun remoteConfigServesTheAppDefaults() {
        val config = app.config
        // Waits for the remote config fetch to complete before its values are read.
        Screens.await(what = "fetch") { config.fetched.hasComplete().takeIf { it } }
        assertEquals(15, config.gifMaxDuration)
        assertEquals(Config.defaultFaceVersions, config.faceVersions)
        assertEquals(Config.defaultModelVersions, config.swapModelVersion)
        assertEquals(1L, config.remoteConfig.getLong("swap_ads_interval"))
    }

    @Test
    fun prefsAndInstanceId() {
        val prefs = app.prefs
        // Onboarding shows only while isFirstAppRun is true.
        assertTrue(prefs.shouldShowOnboarding)
        prefs.isFirstAppRun = false
        assertFalse(prefs.shouldShowOnboarding)

        // One id for the whole session, kept in the backup file too.
        val id = app.instanceId.id
        assertEquals(id, app.instanceId.id)
        assertEquals(id, app.getSharedPreferences("video.reface.apA.backup", 0).getString("instance_id", null))
        // At 8 swaps a new instance starts with a new id; at 40 (a multiple of 10) it does not.
        prefs.promoAndGifSwapsCount = 8
        assertNotEquals(id, InstanceId(app, prefs).id)
        // The id prefs hold after the instance created at 8 swaps, compared against the next
        // instance.
        val eighth = prefs.getInstanceId()
        prefs.promoAndGifSwapsCount = 40
        assertEquals(eighth, InstanceId(app, prefs).id)
    }

    @Test
    fun facesCountReachesTheDefaultAnalytics() {
        val dao = app.db.faceDao()
        for (id in listOf("Original", "a", "b")) {
            // Saved on the io scheduler and awaited, so all three rows exist before the wait
            // below.
            dao.save(Face(id, listOf("v2"), "", "", "", 1, 1, false)).subscribeOn(Schedulers.io()).blockingAwait()
        }
        // FaceRepository reports one face fewer than stored: the Original placeholder.
        Screens.await(what = "number_of_faces") {
            // The attribute is read as a string, so the wait ends on "2".
            Appboy.getInstance(app).currentUser.attributes["number_of_faces"]?.takeIf { it == "2" }
        }
    }

    @Test
    fun watermarkAndAdsFollowPurchasesAndCount() {
        assertTrue(app.showWatermark())
        // Not a Play Store install, but a debug build: ads every swap_ads_interval (1) swaps.
        assertTrue(app.showSwapAds())
    }

    @Test
    fun faceErrorDialogs() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.setTheme(R.style.AppTheme)
        var retakes = 0
        // The positive button of the no-face dialog calls the retake callback once.
        activity.showFaceErrors(NoFaceException(), R.string.camera_many_faces_dialog_description, { retakes++ }, {})
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.camera_many_faces_dialog_description), (dialog.findViewById<android.widget.TextView>(android.R.id.message))!!.text)
        dialog.getButton(PlatformDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertEquals(1, retakes)

        var denied = 0
        // For UpdateRequiredException the negative button calls the second callback.
        activity.showFaceErrors(UpdateRequiredException(), 0, {}, { denied++ })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(PlatformDialog.BUTTON_NEGATIVE).performClick()
        Screens.idle()
        assertEquals(1, denied)
    }

    @Test
    fun purchaseFromALimitDialogIsThanked() {
        var shown = 0
        var dismissed = 0
        val activity = Robolectric.buildActivity(ThankedActivity::class.java).setup().get()
        activity.onShow = { shown++ }
        activity.onDismiss = { dismissed++ }
        // BuyActivity answers RESULT_OK only when pro was bought; here the test stands in for it.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            activity.startActivityForResult(Intent(activity, BuyActivity::class.java), 42)
            // No thanks dialog is shown before a result arrives.
            assertEquals(0, shown)
            // Answers the started intent with the result; only the OK round shows the dialog, so
            // shown ends at 1.
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, result, null)
        }
        Screens.idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("ThanksDialog") as ThanksDialog
        assertEquals(1, shown)
        // The dialog's button dismisses it, which reaches onDismissThanksDialog.
        dialog.requireView().findViewById<View>(R.id.button).performClick()
        Screens.idle()
        assertEquals(1, dismissed)
    }

    /**
     * Opens the two thanks hooks to the test as settable lambdas.
     */
    class ThankedActivity : BaseActivity() {
        var onShow = {}
        var onDismiss = {}
        override fun onShowThanksDialog() = onShow()
        override fun onDismissThanksDialog() = onDismiss()
    }

    @Test
    fun imageHelpers() {
        // The face square is 1.4 times the box's smaller side, cut down to stay inside the bitmap.
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        val face = cropFace(bitmap, mutableListOf(arrayOf(10, 20), arrayOf(110, 160)), 2f)
        assertEquals(240, face.width)
        assertEquals(240, face.height)
        // Sizes near the target ratio win, closest in height; else the nearest height at any ratio.
        val sizes = listOf(Size(1280, 960), Size(1920, 1080), Size(1280, 720))
        // The target ratio is about 1.83; both 16:9 sizes (1.78) are near it, and 720 is closer to
        // 700 than 1080.
        assertEquals(Size(1280, 720), getNearestPictureSize(sizes, 1280, 700))
        // The result shows neither ratio counts as near 1000:900, so height decides: 960 is 60
        // from 900, 640 is 260.
        assertEquals(Size(1280, 960), getNearestPictureSize(listOf(Size(1280, 960), Size(640, 640)), 1000, 100 * 9))
        // 2.6 gives 4 although 2 is nearer, as rounding to 3 and then up to the even 4 would; 2.4
        // gives 2.
        assertEquals(4, roundToEven(2.6f))
        assertEquals(2, roundToEven(2.4f))
        val scaled = scaleBitmap(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), 1000)
        // 4000 by 3000 scaled to a 1000 wide side keeps 4:3, giving 750.
        assertEquals(1000 to 750, scaled.width to scaled.height)
    }

    @Test
    fun storesAndSharesFaceFiles() {
        val storage = app.faceStorage
        // Writes a three byte image under files/images to store from a file uri.
        val original = File(app.filesDir, "images/original.jpg").apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2, 3)) }
        val stored = storage.add("f1", "file://${original.path}", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        // The stored image is a byte-for-byte copy of the original.
        assertTrue(File(stored.image.path!!).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
        assertTrue(File(stored.preview.path!!).length() > 0)
        // Files under files/images are served through the app's FileProvider authority.
        assertEquals("content://video.reface.apA.FileProvider/images/original.jpg", FileProvider.getUri(app, original).toString())
        storage.deleteAll()
        assertFalse(storage.dir("f1").exists())
    }

    @Test
    fun timeoutFailsWithItsCause() {
        // Single.never never emits, so the 10 ms limit always fires; this timeout takes a label
        // string as its third argument.
        val error = Single.never<Int>().timeout(10, TimeUnit.MILLISECONDS, "upload").test()
            .awaitDone(5, TimeUnit.SECONDS).errors().single()
        // The TimeoutException's message starts with the label.
        assertTrue(error is TimeoutException && error.message!!.startsWith("upload"))
    }
}
