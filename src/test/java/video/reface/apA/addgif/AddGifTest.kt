package video.reface.apA.addgif

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import com.facebook.drawee.view.SimpleDraweeView
import com.google.firebase.remoteconfig.TestRemoteConfig
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.WarmUpTest.Companion.host
import video.reface.apA.analytics.data.GifEventData
import video.reface.apA.billing.BuyActivity
import video.reface.apA.search.UploadTenorGifMapper
import video.reface.apA.swap.SwapFlowTest
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The Add GIF page from the launcher's navigation, and the user's own and Tenor GIFs swapped. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddGifTest : SwapFlowTest() {

    companion object {
        /** The paywall's video is one of the stand-in's media (a blue clip); each app start fetches it. */
        @BeforeClass @JvmStatic fun paywallVideo() =
            TestRemoteConfig.setServerValues(mapOf("android_add_gif_screen_video" to "$host/media/3366ff-64x96.mp4"))

        @AfterClass @JvmStatic fun noServerValues() = TestRemoteConfig.setServerValues(emptyMap())
    }

    /** The Add GIF page, as the home's navigation opens it. */
    private fun addGifPage(): UploadGifActivity {
        home.findViewById<View>(R.id.iconAddGif).performClick()
        return Robolectric.buildActivity(UploadGifActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** The device's gallery (Robolectric's media store) holds a photo and an orange 120x160 GIF; the user is pro. */
    private fun proGallery(granted: Boolean = true): UploadGifActivity {
        for ((format, mime) in listOf("jpeg" to "image/jpeg", "gif" to "image/gif")) {
            val row = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "a.$format")
                put(MediaStore.MediaColumns.MIME_TYPE, mime)
            })!!
            val img = BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB)
            img.createGraphics().apply { color = Color.ORANGE; fillRect(0, 0, 120, 160) }
            app.contentResolver.openOutputStream(row)!!.use { ImageIO.write(img, format, it) }
        }
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        homePage()
        // The test's own call makes the user pro: a store purchase can't pass the app's signature check here (no store key).
        app.billing.broPurchasedRx.onNext(true)
        return addGifPage()
    }

    /** The gallery's grid, once it shows the one GIF. */
    private fun grid(page: UploadGifActivity) =
        Screens.await(what = "gallery") { page.findViewById<RecyclerView>(R.id.recycler)?.takeIf { it.childCount == 1 } }

    /** The first GIF of the gallery picked and uploaded: the Intent for its prepare screen. */
    private fun uploaded(): Intent {
        val page = proGallery()
        val cell = grid(page).getChildAt(0) as SimpleDraweeView
        Screens.await(what = "thumbnail") { cell.hierarchy.hasImage().takeIf { it } }
        cell.performClick()
        return Screens.await(60_000, "prepare screen") { shadowOf(page).nextStartedActivity }
    }

    /** The prepare screen's Go, once the user's face fills the first slot, and the swap screen it opens. */
    private fun go(prepare: UserGifPrepareActivity): Intent {
        Screens.await(what = "face in the slot") { prepare.findViewById<View>(R.id.buttonLetsGo).takeIf { it.isEnabled } }.performClick()
        resultSize(prepare.gif.width, prepare.gif.height)
        return shadowOf(prepare).nextStartedActivity
    }

    /** The Tenor GIF 9001 (180x180) uploaded as Search does, and the prepare screen its Intent opens. */
    private fun tenorPrepare(): UserGifPrepareActivity {
        homePage()
        val url = "$host/media/ffcc00-180x180.mp4"
        val gif = app.reface.addTenorVideo(url, "9001").map(UploadTenorGifMapper(url)).await()
        val intent = Intent(home, UserGifPrepareActivity::class.java).putExtra("USER_GIF", gif).putExtra("tenor_gif_id", "9001")
            .putExtra("GIF_EVENT_DATA", GifEventData("9001", "trending_gifs")).putExtra("source", "tenor")
        return Robolectric.buildActivity(UserGifPrepareActivity::class.java, intent).setup().get()
    }

    /** Saves the result in [format] (storage allowed), which the gallery gets as [mime]; shares it with "More", which sends the GIF. */
    private fun saveAndShare(swap: Activity, format: Int, mime: String) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        swap.findViewById<View>(R.id.buttonSave).performClick()
        tap(app.getString(format))
        awaitNotice(swap, app.getString(R.string.swap_saved))
        assertEquals(mime, shadowOf(app.contentResolver).insertStatements.last().contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        swap.findViewById<View>(R.id.buttonShare).performClick()
        tap(app.getString(R.string.swapui_more))
        val send = Screens.await(what = "chooser") { shadowOf(swap).nextStartedActivity }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("GIF8", String(read(send.getParcelableExtra(Intent.EXTRA_STREAM)!!).copyOf(4)))
    }

    @Test
    fun addGifShowsTheUnpaidUserThePaywallWhoseVideoLoopsFromTheCacheAndBuyOpensTheBuyScreen() {
        val url = app.config.remoteConfig.getString("android_add_gif_screen_video")
        homePage()
        val page = addGifPage()
        val paywall = page.supportFragmentManager.findFragmentById(R.id.uploadGifContainer) as BuyToUploadGifFragment
        val video = paywall.requireView().findViewById<VideoView>(R.id.videoBg)
        val mp = MediaPlayer()
        shadowOf(video).onPreparedListener.onPrepared(mp)
        assertTrue(mp.isLooping)

        // The cache has the clip the page asked for; the page plays it from there next time.
        Screens.await(20_000, "video cached") { app.httpCache.isCached(url).takeIf { it } }
        val again = Robolectric.buildActivity(UploadGifActivity::class.java, page.intent).setup().get()
        val cached = Uri.parse(shadowOf(again.findViewById<VideoView>(R.id.videoBg)).videoURIString)
        assertEquals("file", cached.scheme)
        assertTrue(near(frame(File(cached.path!!)).getRGB(32, 48), 0x3366ff))

        paywall.requireView().findViewById<View>(R.id.buttonBuy).performClick()
        val buy = shadowOf(page).nextStartedActivity
        assertEquals(BuyActivity::class.java.name, buy.component!!.className)
        assertEquals("add_gif", buy.getStringExtra("previous_screen"))
    }

    @Test
    fun proUserPicksAGifFromTheGalleryWhichIsUploadedAndOpenedToPrepare() {
        val intent = uploaded()
        assertEquals(UserGifPrepareActivity::class.java.name, intent.component!!.className)
        val gif = intent.getParcelableExtra<UserGif>("USER_GIF")!!
        assertEquals(120 to 160, gif.width to gif.height)
        assertEquals(1, gif.persons.size)
        assertEquals("image/gif", app.contentResolver.getType(Uri.parse(gif.video_path)))
        assertEquals("user_gif", intent.getStringExtra("source"))
    }

    @Test
    fun galleryFailuresShowTheirDialogs() {
        // Without the storage permission there is no cursor of the gallery: cancel closes the page, retry opens it anew.
        var page = proGallery(granted = false)
        awaitText(app.getString(R.string.dialog_smth_went_wrong))
        tap(app.getString(R.string.dialog_cancel))
        assertTrue(page.isFinishing)
        page = Robolectric.buildActivity(UploadGifActivity::class.java, page.intent).setup().get()
        awaitText(app.getString(R.string.dialog_smth_went_wrong))
        tap(app.getString(R.string.dialog_retry))
        assertTrue(page.isFinishing)
        assertEquals(page.intent, shadowOf(page).nextStartedActivity)

        // A GIF the server finds no face in: its dialog, and the gallery stays.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        page = Robolectric.buildActivity(UploadGifActivity::class.java, page.intent).setup().get()
        server.failNext("addvideo", 412, """{"error":{"code":0}}""")
        grid(page).getChildAt(0).performClick()
        awaitText(app.getString(R.string.upload_gif_no_face_title))
        tap(app.getString(R.string.dialog_ok))
        assertFalse(page.isFinishing)
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }

    @Test
    fun prepareShowsASlotPerPersonAndGoesToTheUserGifSwapWithTheFaceMap() {
        val prepare = Robolectric.buildActivity(UserGifPrepareActivity::class.java, uploaded()).setup().get()
        assertEquals(1, prepare.findViewById<LinearLayout>(R.id.facesPreviewContainer).childCount)
        assertEquals(1, chooserPersons(prepare, 0))

        val intent = go(prepare)
        assertEquals(UserGifSwapActivity::class.java.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val map = intent.getSerializableExtra("user_gif_swapmap") as Map<String, Array<String>>
        assertEquals(listOf(prepare.gif.persons[0].person_id), map.keys.toList())
        assertEquals(listOf(faceId), map.values.single().toList())
        // Started without a GIF, both screens finish in onCreate (so Android goes straight to onDestroy) without a fault.
        Robolectric.buildActivity(UserGifPrepareActivity::class.java).create().destroy()
        Robolectric.buildActivity(UserGifSwapActivity::class.java).create().destroy()
    }

    @Test
    fun userGifSwapPlaysTheSwapSavesAndSharesIt() {
        val prepare = Robolectric.buildActivity(UserGifPrepareActivity::class.java, uploaded()).setup().get()
        val swap = Robolectric.buildActivity(UserGifSwapActivity::class.java, go(prepare)).setup().get()
        assertEquals(View.VISIBLE, swap.findViewById<View>(R.id.progress).visibility)
        awaitResult(swap, R.id.videoView)
        // The user's face in the middle of the orange GIF; user GIF swaps are not counted.
        swapFrame(60, 80, 0xffc800)
        assertEquals(0, app.prefs.promoAndGifSwapsCount)

        saveAndShare(swap, R.string.swap_format_video, "video/mp4")
    }

    @Test
    fun tenorGifFromSearchIsPreparedSwappedSavedAndShared() {
        val prepare = tenorPrepare()
        assertEquals("$host/media/ffcc00-180x180.mp4", shadowOf(prepare.findViewById<VideoView>(R.id.video)).videoURIString)
        assertEquals(app.getString(R.string.ugc_tenor_com), prepare.findViewById<TextView>(R.id.usernameText).text)
        val intent = go(prepare)
        assertEquals(TenorGifSwapActivity::class.java.name, intent.component!!.className)
        val swap = Robolectric.buildActivity(TenorGifSwapActivity::class.java, intent).setup().get()
        awaitResult(swap, R.id.videoView)
        swapFrame(90, 90, 0xffcc00)
        assertEquals(1, app.prefs.promoAndGifSwapsCount)
        saveAndShare(swap, R.string.swap_format_gif, "image/gif")
    }

    @Test
    fun tenorSwapAfterTheFreeSwapsShowsTheLimitSheet() {
        val prepare = tenorPrepare()
        server.failNext("swap_video", 460, """{"is_bro":false,"next_recovery":60,"full_recovery":120}""")
        val swap = Robolectric.buildActivity(TenorGifSwapActivity::class.java, go(prepare)).setup().get()
        limitSheet(swap).requireView().findViewById<View>(R.id.buttonClose).performClick()
        Screens.idle()
        assertTrue(swap.isFinishing)
        assertEquals(WorkInfo.State.ENQUEUED, reminders().single().state)
    }

    @Test
    fun userGifSwapErrorShowsItsDialogThenClosesTheScreen() {
        val prepare = Robolectric.buildActivity(UserGifPrepareActivity::class.java, uploaded()).setup().get()
        server.failNext("swap_video", 412, """{"error":{"code":0}}""")
        val swap = Robolectric.buildActivity(UserGifSwapActivity::class.java, go(prepare)).setup().get()
        awaitText(app.getString(R.string.upload_gif_no_face_title))
        tap(app.getString(R.string.dialog_ok))
        assertTrue(swap.isFinishing)
    }
}
