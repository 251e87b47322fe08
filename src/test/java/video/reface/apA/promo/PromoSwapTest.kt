/*
 * Exercises the promo screen that the home page's promo row opens, using SwapFlowTest's helpers
 * for results, dialogs, taps and server failures. promo() finds the page child that holds a promo
 * image, clicks it and builds PromoActivity from the started intent. The tests then wait for the
 * swapped video, queue a server error ahead of the call that must fail, or drive save, share and
 * report from the result. Each check reads state left behind by the step before it: prefs
 * counters, the content resolver's inserts, or the next started intent.
 */
package video.reface.apA.promo

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.swap.SwapFlowTest
import video.reface.apA.videoDir
import java.io.ByteArrayOutputStream
import java.io.File

/** The promo of the Trending tab, swapped with the selected face. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PromoSwapTest : SwapFlowTest() {

    /** Taps the promo with a face chosen: the promo screen it opens. */
    private fun promo(): PromoActivity {
        val page = homePage()
        // The page mixes item types, so the row is found by whether it contains the promo image.
        // Await retries until that row is laid out.
        Screens.await(what = "promo") { (0 until page.childCount).map { page.getChildAt(it) }.find { it.findViewById<View>(R.id.itemHomePromoImage) != null } }.performClick()
        // Await polls until the click has queued an intent on the home's shadow.
        val intent = Screens.await(what = "promo screen") { shadowOf(home).nextStartedActivity }
        assertEquals(PromoActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PromoActivity::class.java, intent).setup().get()
    }

    @Test
    fun promoSwapShowsProgressThenPlaysTheSwapOfThePromoVideo() {
        val promo = promo()
        // Progress is visible right after setup, before any swap result arrives.
        assertEquals(View.VISIBLE, promo.findViewById<View>(R.id.progress).visibility)
        awaitResult(promo, R.id.video)
        // The stand-in put the selected face in the middle of the promo's video.
        swapFrame(90, 160, 0xcc3366)
        // promoAndGifSwapsCount counted this single swap.
        assertEquals(1, app.prefs.promoAndGifSwapsCount)
    }

    @Test
    fun promoErrorsAndTheLimitShowTheirDialogs() {
        // A 426 from account_status brings the outdated-app dialog. Cancelling that dialog
        // finishes the screen.
        server.failNext("account_status", 426, "")
        val outdated = promo()
        awaitText(app.getString(R.string.dialog_outdated_app_title))
        tap(app.getString(R.string.dialog_cancel))
        assertTrue(outdated.isFinishing)

        // A 460 from swap_video with is_bro false leads to the limit sheet. The second activity
        // reuses the first one's intent.
        server.failNext("swap_video", 460, """{"is_bro":false,"next_recovery":60,"full_recovery":120}""")
        val limited = Robolectric.buildActivity(PromoActivity::class.java, outdated.intent).setup().get()
        limitSheet(limited)
        // After the limit sheet, exactly one reminder exists.
        assertEquals(1, reminders().size)
    }

    @Test
    fun promoResultIsSavedSharedAndReported() {
        val promo = promo()
        awaitResult(promo, R.id.video)
        // Saved as MP4 once the storage permission is there; the first save offers the rating dialog.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The gallery (Robolectric's content resolver) gives the first new row the id 1.
        val saved = ByteArrayOutputStream()
        // The registered stream captures whatever the save writes to gallery row 1, so its size
        // can be compared with the swapped file.
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1), saved)
        promo.findViewById<View>(R.id.buttonPromoSave).performClick()
        awaitText(app.getString(R.string.rate_us_not_now))
        // single() also asserts that the save inserted exactly one gallery row.
        assertEquals("video/mp4", shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        // The gallery copy must have the same length as reface.mp4 in videoDir.
        assertEquals(File(videoDir(app), "reface.mp4").length(), saved.size().toLong())
        // The save count is read from the raw prefs under promo_saved_count, and is 1 after the
        // first save.
        assertEquals(1, app.prefs.prefs.getInt("promo_saved_count", 0))
        tap(app.getString(R.string.rate_us_not_now))

        promo.findViewById<View>(R.id.buttonPromoShare).performClick()
        // The More option opens the system chooser, whose wrapped intent must carry the MP4 type.
        tap(app.getString(R.string.swapui_more))
        val chooser = Screens.await(what = "chooser") { shadowOf(promo).nextStartedActivity }
        assertEquals("video/mp4", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        promo.findViewById<View>(R.id.threeDotsIcon).performClick()
        // Reporting opens a reason list. Picking a reason shows the reported notice on the promo
        // screen.
        tap(app.getString(R.string.swapui_report))
        tap(app.getString(R.string.ugc_reporting_violence_scene))
        awaitNotice(promo, app.getString(R.string.ugc_reported_text))
    }
}
