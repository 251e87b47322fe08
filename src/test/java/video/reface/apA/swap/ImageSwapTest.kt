package video.reface.apA.swap

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.TestAds
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.data.Image
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.home.tab.HomeTabFragment
import video.reface.apA.meme.ImageMemActivity
import video.reface.apA.meme.MemeTexts
import video.reface.apA.util.bitmap.BitmapCache
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** An image of the home's Pictures tab, swapped with the user's face, and the meme editor of its result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageSwapTest : SwapFlowTest() {

    /** The prepare screen of the Pictures tab's image [index] (0: i11, 360x480, one person; 1: i12, two persons). */
    private fun prepare(index: Int): ImageSwapPrepareActivity {
        homePage()
        home.findViewById<TabLayout>(R.id.homeTabLayout).getTabAt(1)!!.select()
        Screens.await(what = "image") {
            home.supportFragmentManager.fragments.filterIsInstance<HomeTabFragment>().find { it.tab.title == "Pictures" }
                ?.view?.findViewById<RecyclerView>(R.id.itemHomeCollectionRecycler)
                ?.let { c -> (0 until c.childCount).map { c.getChildAt(it) }.filterIsInstance<SimpleDraweeView>().getOrNull(index) }
        }.performClick()
        return Robolectric.buildActivity(ImageSwapPrepareActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** "Let's go", then the swap screen it opens. */
    private fun swap(prepare: ImageSwapPrepareActivity): ImageSwapActivity {
        Screens.await(what = "face in the slot") { prepare.findViewById<View>(R.id.buttonLetsGo).takeIf { it.isEnabled } }.performClick()
        return Robolectric.buildActivity(ImageSwapActivity::class.java, shadowOf(prepare).nextStartedActivity).setup().get()
    }

    /** The result screen the swap screen opens once its swap is done. */
    private fun result(swap: ImageSwapActivity): ActivityController<ImageSwapResultActivity> {
        val intent = Screens.await(60_000, "result screen") { shadowOf(swap).nextStartedActivity }
        return Robolectric.buildActivity(ImageSwapResultActivity::class.java, intent).setup()
    }

    private fun centre(view: View) = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        .also { view.draw(Canvas(it)) }.let { it.getPixel(it.width / 2, it.height / 2) }

    /** Waits until [view] shows a picture with [rgb] at its centre (Picasso hands its results on in batches, 200 ms apart). */
    private fun awaitPicture(view: ImageView, rgb: Int) = Screens.await(30_000, "picture") {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        (view.drawable as? BitmapDrawable)?.bitmap?.takeIf { near(it.getPixel(it.width / 2, it.height / 2), rgb) }
    }

    private fun shown(screen: Activity) = (screen.findViewById<ImageView>(R.id.preview).drawable as BitmapDrawable).bitmap

    @Test
    fun prepareShowsTheImageWithASlotPerPersonAndGoesWithTheFaceMap() {
        val prepare = prepare(1)
        // Each person's slot shows the person's preview.
        awaitPicture(prepare.findViewById(R.id.gifFace), 0xcc9933)
        val preview = prepare.findViewById<SimpleDraweeView>(R.id.preview)
        Screens.await(what = "image shown") { (preview.hierarchy as GenericDraweeHierarchy).takeIf { it.hasImage() } }
        assertEquals(480f / 360f, preview.width.toFloat() / preview.height, 0.01f)
        // Robolectric draws no frames of its own: a first drawing starts the image's fade-in, and the clock runs past it.
        centre(preview)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(near(centre(preview), 0xcc9933))
        val slots = prepare.findViewById<LinearLayout>(R.id.facesPreviewContainer)
        assertEquals(listOf("i12-0", "i12-1"), (0 until slots.childCount).map { slots.getChildAt(it).tag })
        slots.getChildAt(1).findViewById<View>(R.id.face).performClick()
        val chooser = Screens.await(what = "face chooser") { prepare.supportFragmentManager.fragments.filterIsInstance<FaceChooserDialog>().firstOrNull() }
        assertEquals(2, chooser.requireArguments().getInt("persons_count"))
        // The user's face, chosen there (as a tap on it does), fills the second slot too; Go swaps both persons.
        chooser.onFaceChosen(faceId)
        awaitPicture(slots.getChildAt(1).findViewById(R.id.face), 0x00ff00)
        Screens.await(what = "face in the slot") { prepare.findViewById<View>(R.id.buttonLetsGo).takeIf { it.isEnabled } }.performClick()
        val intent = shadowOf(prepare).nextStartedActivity
        assertEquals(ImageSwapActivity::class.java.name, intent.component!!.className)
        assertEquals("i12", intent.getParcelableExtra<Image>("video.reface.apA.IMAGE")!!.imageId)
        assertSwapMap(intent, "i12-0", "i12-1")
    }

    @Test
    fun swapShowsProgressThenTheResultMadeFromTheFaceAndTheImage() {
        val swap = swap(prepare(0))
        assertEquals(View.VISIBLE, swap.findViewById<View>(R.id.progress).visibility)
        val screen = result(swap)
        val result = screen.get()
        assertTrue(swap.isFinishing)
        assertEquals(1, app.prefs.promoAndGifSwapsCount)
        // The stand-in put the face in the middle of the image, and a watermark bar at the bottom (unpaid user).
        val image = shown(result)
        assertEquals(360 to 480, image.width to image.height)
        assertTrue(near(image.getPixel(180, 240), 0x00ff00))
        assertTrue(near(image.getPixel(10, 10), 0x3366cc))
        assertTrue(near(image.getPixel(180, 470), 0xffffff))
        // Turned, the screen is made anew and shows the same picture.
        assertTrue(near(shown(screen.recreate().get()).getPixel(180, 240), 0x00ff00))
    }

    @After fun noFill() = TestAds.setFill(false)

    @Test
    fun aFailedSwapShowsItsDialogAndTheLimitOpensTheSheetWhereAnAdGivesTheSwap() {
        val prepare = prepare(0)
        server.failNext("swapimage", 412, """{"error":{"code":0}}""")
        val failed = swap(prepare)
        awaitText(app.getString(R.string.upload_gif_no_face_title))
        tap(app.getString(R.string.dialog_ok))
        assertTrue(failed.isFinishing)

        // The free swaps used up: the limit sheet, where a rewarded ad's token takes the swap past the limit.
        useUpFreeSwaps()
        val limited = swap(prepare)
        limitSheet(limited)
        assertEquals(1, reminders().size)
        TestAds.setFill(true)
        tap(app.getString(R.string.swapui_watch_ad))
        val again = Screens.await(30_000, "swap after the ad") { shadowOf(limited).nextStartedActivity }
        assertTrue(near(shown(result(Robolectric.buildActivity(ImageSwapActivity::class.java, again).setup().get()).get()).getPixel(180, 240), 0x00ff00))
    }

    @Test
    fun resultIsSavedToTheGallerySharedAndReported() {
        val result = result(swap(prepare(0))).get()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val saved = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        result.findViewById<View>(R.id.buttonSave).performClick()
        awaitNotice(result, app.getString(R.string.swap_saved))
        assertEquals("image/jpeg", shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertTrue(near(ImageIO.read(saved.toByteArray().inputStream()).getRGB(180, 240), 0x00ff00))

        // Share, then "More": the chooser gets the image.
        result.findViewById<View>(R.id.buttonShare).performClick()
        tap(app.getString(R.string.swapui_more))
        val chooser = Screens.await(what = "chooser") { shadowOf(result).nextStartedActivity }
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        assertTrue(near(ImageIO.read(read(send.getParcelableExtra(Intent.EXTRA_STREAM)!!).inputStream()).getRGB(180, 240), 0x00ff00))

        // The dots: the warning, then the reasons; the copyright reason opens this image's report page.
        result.findViewById<View>(R.id.threeDotsIcon).performClick()
        tap(app.getString(R.string.swapui_report))
        tap(app.getString(R.string.ugc_reporting_intellectual_property_violation))
        val link = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(app.getString(R.string.ugc_report_copyright_link_image, "i11"), link.dataString)
    }

    @Test
    fun memeEditorClearsAndDiscardsAfterAConfirmAndAppliesTheCaptions() {
        val result = result(swap(prepare(0))).get()
        val original = shown(result)
        result.findViewById<Button>(R.id.memeButton).performClick()
        val request = shadowOf(result).nextStartedActivityForResult
        assertEquals(333, request.requestCode)
        val mem = Robolectric.buildActivity(ImageMemActivity::class.java, request.intent).setup().get()
        val top = mem.findViewById<EditText>(R.id.topEditView)
        val bottom = mem.findViewById<EditText>(R.id.bottomEditView)
        top.setText("top")
        bottom.setText("bottom")

        // Clear asks first: Cancel keeps the captions, Clear empties them.
        mem.findViewById<View>(R.id.clearTextButton).performClick()
        awaitText(app.getString(R.string.meme_clear_dialog_title))
        tap(app.getString(R.string.dialog_cancel))
        assertEquals("top", top.text.toString())
        mem.findViewById<View>(R.id.clearTextButton).performClick()
        tap(app.getString(R.string.dialog_clear))
        assertEquals("" to "", top.text.toString() to bottom.text.toString())

        // Close with a caption asks before it discards.
        top.setText("hello")
        mem.findViewById<View>(R.id.closeButton).performClick()
        awaitText(app.getString(R.string.meme_close_dialog_title))
        tap(app.getString(R.string.dialog_cancel))
        assertFalse(mem.isFinishing)
        mem.findViewById<View>(R.id.closeButton).performClick()
        tap(app.getString(R.string.dialog_discard))
        assertTrue(mem.isFinishing)

        // Apply draws the captions onto a copy of the image and returns them; the result screen shows it.
        val editor = Robolectric.buildActivity(ImageMemActivity::class.java, request.intent).setup().get()
        editor.findViewById<EditText>(R.id.topEditView).setText("hello")
        editor.findViewById<View>(R.id.applyButton).performClick()
        assertTrue(editor.isFinishing)
        val data = shadowOf(editor).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertEquals(MemeTexts(listOf("hello", "")), data.getParcelableExtra<MemeTexts>("meme_texts_key"))
        shadowOf(result).receiveResult(request.intent, Activity.RESULT_OK, data)
        val meme: Bitmap = shown(result)
        assertNotSame(original, meme)
        assertTrue((0 until 360).any { meme.getPixel(it, 40) != original.getPixel(it, 40) })
        assertEquals(original.getPixel(180, 240), meme.getPixel(180, 240))
        assertEquals("Edit Text", result.findViewById<Button>(R.id.memeButton).text.toString())

        // The image opens the editor again with its captions, handing it the plain image; cancelled, the meme shows again.
        result.findViewById<View>(R.id.preview).performClick()
        val again = shadowOf(result).nextStartedActivityForResult
        assertSame(original, shown(result))
        shadowOf(result).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
        assertSame(meme, shown(result))
        // Emptied and applied, the captions are gone: the result shows the plain image.
        val edit = Robolectric.buildActivity(ImageMemActivity::class.java, again.intent).setup().get()
        assertEquals("hello", edit.findViewById<EditText>(R.id.topEditView).text.toString())
        edit.findViewById<EditText>(R.id.topEditView).setText("")
        edit.findViewById<View>(R.id.applyButton).performClick()
        assertNull(shadowOf(edit).resultIntent.getParcelableExtra<MemeTexts>("meme_texts_key"))
        shadowOf(result).receiveResult(again.intent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        assertSame(original, shown(result))
        assertEquals("Create Text", result.findViewById<Button>(R.id.memeButton).text.toString())
    }
}
