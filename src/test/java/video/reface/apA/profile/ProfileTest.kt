/*
 * Drives the profile screen in Robolectric on top of SwapFlowTest's home page, face storage and
 * test server. profile() clicks the home's profile icon and builds ProfileActivity from the intent
 * the home queued. open() does the same from any activity, first checking that the intent targets
 * the expected class. Each test calls homePage() first so the home exists before profile() reads
 * it, then seeds faces, stars, files or billing state through app. After each action the tests
 * check both the views and the stored data: the database, the files on disk and the prefs.
 */
package video.reface.apA.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.facebook.drawee.view.SimpleDraweeView
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import video.reface.apA.data.Face
import video.reface.apA.data.Gif
import video.reface.apA.data.Star
import video.reface.apA.facechooser.FaceChooserDialog
import video.reface.apA.newimage.dialog
import video.reface.apA.newimage.faces
import video.reface.apA.newimage.ok
import video.reface.apA.newimage.stored
import video.reface.apA.swap.SwapFlowTest
import video.reface.apA.swap.SwapPrepareActivity
import video.reface.apA.videoDir
import java.io.File

/** The profile that the navigation's Profile button opens, its favourites, editing faces and the settings. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : SwapFlowTest() {

    /** The profile, opened by the home's navigation. */
    private fun profile(): ProfileActivity {
        home.findViewById<View>(R.id.iconProfile).performClick()
        // nextStartedActivity pops the intent that the click queued on the home's shadow. setup()
        // then runs the activity through create, start and resume, so its views exist when it is
        // returned.
        return Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
    }

    /** The screen that the button opens. */
    private fun <T : Activity> open(from: Activity, button: Int, screen: Class<T>): T {
        from.findViewById<View>(button).performClick()
        val intent = shadowOf(from).nextStartedActivity
        // The component is read with !!, so an intent without an explicit component throws here
        // instead of failing the comparison.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    @Test
    fun profileShowsTheFacesAndTheStarredGifsAndOpensItsScreens() {
        val page = homePage()
        val profile = profile()
        // This is read before anything is starred, so the placeholder is seen shown. The favourite
        // wait below then uses its hiding as the sign that the grid has updated.
        val noFavorites = Screens.await(what = "no favourites") { profile.findViewById<View>(R.id.noFavorites).takeIf { it.isShown } }
        val faces = profile.findViewById<LinearLayout>(R.id.facesContainer)
        // Each face row carries its id as tag, and mapNotNull drops children without a tag, so the
        // expected list holds only faceId.
        assertEquals(listOf(faceId), (0 until faces.childCount).mapNotNull { faces.getChildAt(it).tag })

        // A GIF starred on its swap screen shows among the favourites, and opens that screen again.
        page.scrollBy(0, page.height)
        // The collection's recycler is found only after the page scrolls down one page height.
        // Await retries until its first child is a drawee view.
        Screens.await(what = "gif") { page.findViewById<RecyclerView>(R.id.itemHomeCollectionRecycler)?.getChildAt(0) as? SimpleDraweeView }
            .performClick()
        val prepare = Robolectric.buildActivity(SwapPrepareActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Waits until starModel reports a star value, so the star button is pressed only after the
        // screen has loaded its state.
        Screens.await(what = "star state") { prepare.starModel.star.value }
        prepare.findViewById<View>(R.id.buttonStar).performClick()
        // The favourites fragment belongs to the profile activity built earlier, which is still
        // alive. Its recycler picks up the new star without the profile being reopened.
        val grid = (profile.supportFragmentManager.findFragmentById(R.id.favoritesFragment) as FavoritesFragment).recyclerView
        Screens.await(what = "favourite") { grid.getChildAt(0)?.takeIf { !noFavorites.isShown } }.performClick()
        val again = shadowOf(profile).nextStartedActivity
        assertEquals(SwapPrepareActivity::class.java.name, again.component!!.className)
        // Compares the id of the GIF in the reopened screen's extra with the GIF that was starred.
        // The extra key must match the one the favourites grid writes.
        assertEquals(prepare.gif.id, again.getParcelableExtra<Gif>("video.reface.apA.GIF")!!.id)

        profile.findViewById<View>(R.id.addFace).performClick()
        // The add-face button shows FaceChooserDialog as a dialog fragment. Await returns once
        // that fragment's dialog exists.
        Screens.await(what = "face chooser") { profile.supportFragmentManager.fragments.filterIsInstance<FaceChooserDialog>().firstOrNull()?.dialog }
        // Each open() consumes the next started intent, so the two buttons are checked one after
        // the other.
        open(profile, R.id.buttonEditFaces, EditFacesActivity::class.java)
        open(profile, R.id.buttonSettings, SettingsActivity::class.java)
    }

    @Test
    fun editFacesDeletesTheSelectedFaceThenAllWithTheirFilesAndReselects() {
        homePage()
        // Adds faces a and b beside faceId, each with version v2, so the grid fills with three
        // faces.
        stored("a", listOf("v2"))
        stored("b", listOf("v2"))
        // Selecting a means that deleting it also has to move the selection.
        app.prefs.selectedFaceId = "a"
        val edit = open(profile(), R.id.buttonEditFaces, EditFacesActivity::class.java)
        val grid = Screens.await(what = "faces") { edit.findViewById<GridView>(R.id.gridView).takeIf { it.childCount == 3 } }
        // shown() reads the adapter's order on every call, so positions stay correct after each
        // deletion.
        fun shown() = (0 until grid.adapter.count).map { (grid.adapter.getItem(it) as Face).id }

        // indexOf maps a's adapter position to a child view. This holds while all three cells are
        // laid out from position zero.
        grid.getChildAt(shown().indexOf("a")).findViewById<View>(R.id.buttonDelete).performClick()
        dialog(R.string.edit_faces_confirm_del_one_title).ok()
        Screens.await(what = "a deleted") { grid.takeIf { it.adapter.count == 2 } }
        assertEquals(listOf(faceId, "b"), shown())
        // The face list in storage must match the grid, and a's directory must be gone from disk.
        // The selection must move to faceId, the first face left.
        assertEquals(listOf(faceId, "b"), faces().map { it.id })
        assertFalse(app.faceStorage.dir("a").exists())
        assertEquals(faceId, app.prefs.selectedFaceId)

        edit.findViewById<View>(R.id.buttonDeleteAll).performClick()
        dialog(R.string.edit_faces_confirm_del_all_title).ok()
        Screens.await(what = "all deleted") { grid.takeIf { it.adapter.count == 0 } }
        assertEquals(emptyList<Face>(), faces())
        // list() returns non-null only while faceDir exists, so deleting all removes each face's
        // folder but keeps faceDir itself.
        assertEquals(emptyList<String>(), app.faceStorage.faceDir.list()!!.toList())
        // The screen's fallback takes the first row left, the Original one that deleting all keeps.
        assertEquals("Original", app.prefs.selectedFaceId)
    }

    @Test
    fun settingsOpenTheLinksShowProAndEraseTheDataOnTheServerThenHere() {
        homePage()
        stored("a", listOf("v2"))
        // subscribeOn moves the star write onto the io scheduler, and blockingAwait holds the test
        // until it finishes. The star and the video file are data that the erase must remove.
        app.db.starDao().addStar(Star(1, 1)).subscribeOn(Schedulers.io()).blockingAwait()
        File(videoDir(app), "swap.mp4").writeText("video")
        val settings = open(profile(), R.id.buttonSettings, SettingsActivity::class.java)
        // Each link button must start one ACTION_VIEW intent. The map collects their URIs in
        // button order for comparison with the string resources.
        val links = listOf(R.id.termsOfUse, R.id.privacyPolicy, R.id.about).map {
            settings.findViewById<View>(it).performClick()
            shadowOf(settings).nextStartedActivity.let { intent -> assertEquals(Intent.ACTION_VIEW, intent.action); intent.data }
        }
        val expected = listOf(R.string.settings_terms_of_use_link, R.string.settings_privacy_policy_link, R.string.settings_about_link)
        assertEquals(expected.map { Uri.parse(app.getString(it)) }, links)
        assertTrue(settings.findViewById<View>(R.id.buttonDebug).isShown)

        // Unpaid, no Pro; Pro shows once billing reports a purchased subscription.
        val pro = settings.findViewById<View>(R.id.proStatus)
        assertFalse(pro.isShown)
        // The Purchase is built from raw JSON with an empty signature and handed straight to the
        // billing listener, as a purchase update would arrive.
        app.billing.onPurchasesUpdated(listOf(Purchase("""{"productId":"video.reface.apA.bro_annual_3999"}""", "")))
        Screens.await(what = "pro status") { pro.takeIf { it.isShown } }

        // The server refuses: its error shows, and nothing here is wiped.
        server.failNext("remove-user-data", 403, "denied")
        settings.findViewById<View>(R.id.buttonEraseData).performClick()
        dialog(R.string.settings_erase_data).ok()
        // The error dialog must contain the generic message. After it is confirmed, both faceId
        // and a are still stored.
        dialog(R.string.dialog_oops).apply { assertTrue(app.getString(R.string.dialog_smth_went_wrong) in Screens.visibleTexts()) }.ok()
        assertEquals(setOf(faceId, "a"), faces().map { it.id }.toSet())

        settings.findViewById<View>(R.id.buttonEraseData).performClick()
        dialog(R.string.settings_erase_data).ok()
        Screens.await(what = "erased") { app.getString(R.string.settings_erase_data_done).takeIf { it in Screens.visibleTexts() } }
        // Checks the server side: faceVersions now returns an empty list for faceId.
        assertEquals(mapOf(faceId to emptyList<String>()), app.reface.faceVersions(listOf(faceId)).await())
        assertEquals(emptyList<Face>(), faces())
        assertEquals(emptyList<String>(), app.faceStorage.faceDir.list()!!.toList())
        assertFalse(app.db.starDao().hasStarredGifs().subscribeOn(Schedulers.io()).blockingFirst())
        // Both media folders under filesDir must be removed entirely, not just emptied.
        assertFalse(File(app.filesDir, "videos").exists() || File(app.filesDir, "images").exists())
        // As with delete-all in the face editor, the selection falls back to Original.
        assertEquals("Original", app.prefs.selectedFaceId)
    }
}
