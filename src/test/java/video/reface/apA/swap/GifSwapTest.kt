package video.reface.apA.swap

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import video.reface.apA.BackendTest
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.data.Face
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.home.HomeActivity
import video.reface.apA.home.tab.HomeTabFragment
import video.reface.apA.notification.NotifyFreeSwapsWorker
import video.reface.apA.util.LiveResult
import video.reface.apA.videoDir
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** From the launcher to a swap: the home's Trending page, the user's face, and what the screens show. */
abstract class SwapFlowTest : BackendTest() {
    lateinit var home: HomeActivity
    lateinit var faceId: String

    /** Statics live on from test to test: WorkManager and the file provider's paths start anew, and this test's first activity brings the app to the foreground again. */
    fun <T : Any> Single<T>.await(): T {
        var result: T? = null
        var error: Throwable? = null
        subscribe({ result = it }, { error = it })
        return Screens.await(60_000) { error?.let { throw it }; result }
    }

    /** Home from the launcher, its Trending page loaded, and the user's face chosen: a green photo uploaded as the app does. */
    fun homePage(): RecyclerView {
        app.prefs.isFirstAppRun = false
        home = Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        val page = Screens.await(30_000, "Trending page") {
            home.supportFragmentManager.fragments.filterIsInstance<HomeTabFragment>().firstOrNull()
                ?.view?.findViewById<RecyclerView>(R.id.homeTabRecyclerView)?.takeIf { it.adapter!!.itemCount > 1 && it.childCount > 0 }
        }
        val photo = File(app.cacheDir, "face.jpg")
        val img = BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color.GREEN; fillRect(0, 0, 400, 400) }
        ImageIO.write(img, "jpeg", photo)
        val face = app.reface.addImage(photo, true).await().faces.values.first()
        val url = Uri.fromFile(photo).toString()
        app.db.faceDao().save(Face(face.id, face.face_versions, face.parrent_id, url, url, 1, 1, true))
            .subscribeOn(Schedulers.io()).toSingleDefault(1).await()
        app.prefs.selectedFaceId = face.id
        faceId = face.id
        return page
    }

    /** The texts every window shows. */
    fun texts() = Screens.visibleTexts()

    /** Taps the shown view with this text, in whichever window it is. */
    fun tap(text: String) {
        fun find(v: View): View? = if (!v.isShown) null else if (v is TextView && v.text.toString().equals(text, true)) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        Screens.idle()
        WindowManagerGlobal.getInstance().windowViews.reversed().firstNotNullOf(::find).performClick()
        Screens.idle()
    }

    fun awaitText(text: String) = Screens.await(30_000, "\"$text\"") { texts().takeIf { text in it } }

    /** The screen's notice panel shows this text (it slides open on the next frames). */
    fun awaitNotice(screen: Activity, text: String) {
        val panel = screen.findViewById<View>(R.id.notificationBar)
        Screens.await(30_000, "notice \"$text\"") { panel.findViewById<TextView>(R.id.notificationText).text.takeIf { it == text } }
    }

    /** The first frame of a video, as ffmpeg decodes it. */
    fun frame(video: File): BufferedImage {
        val png = File(video.parentFile, "frame.png")
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video.path, "-frames:v", "1", png.path).inheritIO().start().waitFor()
        return ImageIO.read(png)
    }

    fun near(argb: Int, rgb: Int) = (0..16 step 8).all { Math.abs((argb shr it and 255) - (rgb shr it and 255)) < 40 }

    /** The swap's video as the stand-in makes it: the user's green face at ([x], [y]) on the clip's own [colour]. */
    fun swapFrame(x: Int, y: Int, colour: Int): BufferedImage = frame(File(videoDir(app), "reface.mp4")).also {
        assertTrue(near(it.getRGB(x, y), 0x00ff00))
        assertTrue(near(it.getRGB(5, 5), colour))
    }

    /** The saved or shared bytes behind a content uri. */
    fun read(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    /** The result a swap screen plays, once its progress is done. */
    fun awaitResult(screen: Activity, video: Int): Uri {
        Screens.await(60_000, "swap result") { screen.findViewById<View>(R.id.successElements).takeIf { it.visibility == View.VISIBLE } }
        return Uri.parse(shadowOf(screen.findViewById<VideoView>(video)).videoURIString)
    }

    /** The swap screen's intent maps [persons] alone to the user's face. */
    fun assertSwapMap(intent: Intent, vararg persons: String) {
        @Suppress("UNCHECKED_CAST")
        val map = intent.getSerializableExtra("swapmap") as Map<String, Array<String>>
        assertEquals(persons.associateWith { listOf(faceId) }, map.mapValues { it.value.toList() })
    }

    fun limitSheet(screen: BaseSwapActivity) =
        Screens.await(30_000, "limit sheet") { screen.supportFragmentManager.findFragmentByTag(FreeSwapsLimitDialog.TAG) as FreeSwapsLimitDialog? }

    /** Taps the face slot of person [index] on a prepare screen: the persons count the face chooser it opens gets (then closed). */
    fun chooserPersons(prepare: AppCompatActivity, index: Int): Int {
        prepare.findViewById<LinearLayout>(R.id.facesPreviewContainer).getChildAt(index).findViewById<View>(R.id.face).performClick()
        val chooser = Screens.await(what = "face chooser") { prepare.supportFragmentManager.fragments.filterIsInstance<FaceChooserDialog>().firstOrNull() }
        chooser.dismiss()
        return chooser.requireArguments().getInt("persons_count")
    }

    /** Robolectric's media framework knows the swap result's size (the GIF's), which the GIF and story are made from. */
    fun resultSize(width: Int, height: Int) {
        val result = File(videoDir(app), "reface.mp4").path
        ShadowMediaMetadataRetriever.addMetadata(result, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width.toString())
        ShadowMediaMetadataRetriever.addMetadata(result, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height.toString())
    }

    /** Uses up the stand-in's two free swaps (content.json): its account status now says allow_swap false. */
    fun useUpFreeSwaps() = repeat(2) { app.reface.swapVideo("g1", mapOf("g1-0" to arrayOf(faceId)), true, true, "").await() }

    fun reminders(): List<WorkInfo> = WorkManager.getInstance(app).getWorkInfosByTag(NotifyFreeSwapsWorker.TAG).get()
}

/** A GIF of the home tab, swapped with the user's face. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GifSwapTest : SwapFlowTest() {

    /** The swap screen of the home's GIF [index] (0: g1, 180x320, one person; 1: g2, two persons). */
    private fun prepare(index: Int): SwapPrepareActivity {
        val page = homePage()
        page.scrollBy(0, page.height)
        Screens.await(what = "gif") {
            page.findViewById<RecyclerView>(R.id.itemHomeCollectionRecycler)
                ?.let { c -> (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<SimpleDraweeView>().getOrNull(index) }
        }.performClick()
        return Robolectric.buildActivity(SwapPrepareActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** "Go", then the swap screen it opens. */
    private fun swap(prepare: SwapPrepareActivity): SwapActivity {
        val go = Screens.await(what = "face in the slot") { prepare.findViewById<View>(R.id.buttonLetsGo).takeIf { it.isEnabled } }
        go.performClick()
        val intent = shadowOf(prepare).nextStartedActivity
        resultSize(prepare.gif.width, prepare.gif.height)
        return Robolectric.buildActivity(SwapActivity::class.java, intent).setup().get()
    }

    private fun star(screen: Activity) = screen.findViewById<FloatingActionButton>(R.id.buttonStar)

    private fun starred(id: Long) = app.db.starDao().getStars(id).subscribeOn(Schedulers.io()).firstOrError().await().isNotEmpty()

    @Test
    fun prepareShowsASlotPerPersonKeepsTheStarAndGoes() {
        val prepare = prepare(1)
        assertEquals(2, prepare.findViewById<LinearLayout>(R.id.facesPreviewContainer).childCount)
        assertEquals(2, chooserPersons(prepare, 1))

        // The star stores the GIF as a favourite, which the screen shows again when it reopens; a second tap removes it.
        Screens.await(what = "star state") { prepare.starModel.star.value }
        star(prepare).performClick()
        Screens.await(what = "star stored") { starred(prepare.gif.id).takeIf { it } }
        val again = Robolectric.buildActivity(SwapPrepareActivity::class.java, prepare.intent).setup().get()
        Screens.await(what = "star shown") { again.starModel.star.value?.takeIf { it } }
        assertEquals(R.drawable.ic_star_filled, shadowOf(star(again).drawable).createdFromResId)
        star(again).performClick()
        Screens.await(what = "star removed") { starred(prepare.gif.id).takeIf { !it } }

        // The selected face fills the first person's slot; Go swaps that person alone.
        Screens.await(what = "face in the slot") { again.findViewById<View>(R.id.buttonLetsGo).takeIf { it.isEnabled } }.performClick()
        val intent = shadowOf(again).nextStartedActivity
        assertEquals(SwapActivity::class.java.name, intent.component!!.className)
        assertSwapMap(intent, "g2-0")
    }

    @Test
    fun originalKeepsThatPersonsOwnFaceAndOnlyTheOtherIsSwapped() {
        val prepare = prepare(1)
        val slots = prepare.findViewById<LinearLayout>(R.id.facesPreviewContainer)
        // A person's slot opens the chooser; a tap on the face shown under [id] chooses it.
        fun choose(slot: Int, id: String) {
            slots.getChildAt(slot).findViewById<View>(R.id.face).performClick()
            val chooser = Screens.await(what = "face chooser") { prepare.supportFragmentManager.fragments.filterIsInstance<FaceChooserDialog>().firstOrNull() }
            Screens.await(what = "face $id in the chooser") { chooser.view?.findViewWithTag<View>(id) }.findViewById<View>(R.id.face).performClick()
            Screens.await(what = "chooser closed") { chooser.takeIf { !it.isAdded } }
        }
        choose(0, "Original")
        choose(1, faceId)
        val go = prepare.findViewById<View>(R.id.buttonLetsGo)
        assertTrue(go.isEnabled)
        go.performClick()
        val intent = shadowOf(prepare).nextStartedActivity
        assertSwapMap(intent, "g2-1")

        // The stand-in's result: the user's face in the second person's box, the first keeps the clip's own colour.
        resultSize(prepare.gif.width, prepare.gif.height)
        awaitResult(Robolectric.buildActivity(SwapActivity::class.java, intent).setup().get(), R.id.videoView)
        assertTrue(near(swapFrame(240, 90, 0x33cc99).getRGB(80, 90), 0x33cc99))
    }

    @Test
    fun swapShowsProgressThenPlaysTheSwapMadeFromTheFaceAndTheGif() {
        val swap = swap(prepare(0))
        assertEquals(View.VISIBLE, swap.findViewById<View>(R.id.progress).visibility)
        assertTrue(app.getString(R.string.promo_progress_refacing_1) in texts())

        val played = awaitResult(swap, R.id.videoView)
        assertEquals((swap.model.swapMp4.value as LiveResult.Success).value, played)
        // The stand-in put the face in the middle of the GIF's video, and a watermark bar at the bottom (unpaid user).
        val frame = swapFrame(90, 160, 0xff9933)
        assertEquals(180 to 320, frame.width to frame.height)
        assertTrue(near(frame.getRGB(90, 310), 0xffffff))
        assertEquals(1, app.prefs.promoAndGifSwapsCount)

        // The GIF and the 8:16 story are made from it.
        val gif = Screens.await(60_000, "gif") { swap.model.swapGif.value as? LiveResult.Success }.value
        assertEquals("GIF8", String(read(gif).copyOf(4)))
        val story = Screens.await(60_000, "story") { swap.model.swapStory.value as? LiveResult.Success }.value
        val storyFile = File(app.cacheDir, "story.mp4").apply { writeBytes(read(story)) }
        assertEquals(180 to 360, frame(storyFile).let { it.width to it.height })
    }

    @Test
    fun resultIsSavedToTheGalleryAfterThePermissionAndShared() {
        val swap = swap(prepare(0))
        awaitResult(swap, R.id.videoView)
        // Without the storage permission the app asks for it in the settings.
        swap.findViewById<View>(R.id.buttonSave).performClick()
        awaitText(app.getString(R.string.swap_permission_dialog_title))
        tap(app.getString(R.string.dialog_cancel))

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The gallery (Robolectric's content resolver) gives the first new row the id 1.
        val saved = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        swap.findViewById<View>(R.id.buttonSave).performClick()
        tap(app.getString(R.string.swap_format_gif))
        awaitNotice(swap, app.getString(R.string.swap_saved))
        val row = shadowOf(app.contentResolver).insertStatements.single().contentValues
        assertEquals("image/gif", row.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("GIF8", String(saved.toByteArray().copyOf(4)))

        // Share, then "More": the chooser gets the GIF.
        swap.findViewById<View>(R.id.buttonShare).performClick()
        tap(app.getString(R.string.swapui_more))
        val chooser = Screens.await(what = "chooser") { shadowOf(swap).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/gif", send.type)
        assertEquals("GIF8", String(read(send.getParcelableExtra(Intent.EXTRA_STREAM)!!).copyOf(4)))
    }

    @Test
    fun usedUpFreeSwapsOpenTheLimitSheetAndItsReminderOpensHome() {
        val prepare = prepare(0)
        useUpFreeSwaps()
        val swap = swap(prepare)
        val sheet = limitSheet(swap)
        Screens.await(what = "countdown") { sheet.requireView().findViewById<TextView>(R.id.timerValue).text.takeIf { it.matches(Regex(" 59:5\\d")) } }
        assertTrue(texts().containsAll(listOf(app.getString(R.string.swapui_buy), app.getString(R.string.swapui_watch_ad))))

        // A reminder waits until all free swaps are back (an hour); then its notification opens home.
        val reminder = reminders().single()
        assertEquals(WorkInfo.State.ENQUEUED, reminder.state)
        val work = WorkManagerImpl.getInstance(app)
        val delay = Single.fromCallable { work.workDatabase.workSpecDao().getWorkSpec(reminder.id.toString())!!.initialDelay }.subscribeOn(Schedulers.io()).await()
        assertTrue(delay in 3_590_000..3_600_000)
        work.startWork(reminder.id.toString())
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = Screens.await(what = "notification") { manager.allNotifications.firstOrNull() }
        assertEquals(app.getString(R.string.notification_full_recovery_title), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(HomeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
    }

    @Test
    fun aSwapAfterTheLimitCancelsTheReminder() {
        val prepare = prepare(0)
        server.failNext("swap_video", 460, """{"is_bro":false,"next_recovery":60,"full_recovery":120}""")
        val limited = swap(prepare)
        limitSheet(limited).requireView().findViewById<View>(R.id.buttonClose).performClick()
        Screens.idle()
        assertTrue(limited.isFinishing)
        val reminder = reminders().single()
        assertEquals(WorkInfo.State.ENQUEUED, reminder.state)

        awaitResult(swap(prepare), R.id.videoView)
        assertEquals(WorkInfo.State.CANCELLED, WorkManager.getInstance(app).getWorkInfoById(reminder.id).get()!!.state)
    }

    @Test
    fun errorsShowTheirDialogsThenCloseTheScreen() {
        val prepare = prepare(0)
        // The status check fails with an update required or a device that failed SafetyNet; the swap finds no face.
        for ((call, status, text) in listOf(Triple("account_status", 426, R.string.dialog_outdated_app_title),
                Triple("account_status", 403, R.string.dialog_safetynet_title),
                Triple("swap_video", 412, R.string.upload_gif_no_face_title))) {
            server.failNext(call, status, """{"error":{"code":0}}""")
            val swap = swap(prepare)
            awaitText(app.getString(text))
            tap(app.getString(if (status == 426) R.string.dialog_cancel else R.string.dialog_ok))
            assertTrue(swap.isFinishing)
        }
    }

    @Test
    fun dotsOpenTheWarningThenTheReportReasons() {
        val prepare = prepare(0)
        val reasons = listOf(R.string.ugc_reporting_face_swap_inaccurate, R.string.ugc_reporting_nudity_or_sexual,
            R.string.ugc_reporting_hateful_or_abusive, R.string.ugc_reporting_violence_scene, R.string.ugc_reporting_political_issue,
            R.string.ugc_reporting_intellectual_property_violation).map { app.getString(it) }
        prepare.findViewById<View>(R.id.threeDotsIcon).performClick()
        tap(app.getString(R.string.swapui_report))
        assertTrue(texts().containsAll(reasons))
        tap(reasons[1])
        awaitNotice(prepare, app.getString(R.string.ugc_reported_text))

        // The copyright reason opens the report page of this GIF.
        prepare.findViewById<View>(R.id.threeDotsIcon).performClick()
        tap(app.getString(R.string.swapui_report))
        tap(reasons[5])
        val link = shadowOf(prepare).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(app.getString(R.string.ugc_report_copyright_link_video, "g1"), link.dataString)
    }
}
