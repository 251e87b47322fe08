/*
 * Exercises HomeActivity under Robolectric as it starts from the launcher, from links and on a
 * first run, and replaces single backend responses through server.failNext where a case needs
 * them. home() builds the activity and marks onboarding done unless told not to, awaitTabs() waits
 * for the tab strip and returns its titles, and next() takes the intent a screen started. The
 * tests cover the tab list after a lost network and after a timed reload, link routing through
 * DeepLinkingActivity, the onboarding chain, a one-time notice, the rate-us prompt and the
 * navigation bar.
 */
package video.reface.apA.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import video.reface.apA.BackendTest
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.addgif.UploadGifActivity
import video.reface.apA.billing.BuyActivity
import video.reface.apA.data.Face
import video.reface.apA.deeplinks.DeepLinkingActivity
import video.reface.apA.facechooser.FaceVersionUpdater
import video.reface.apA.newimage.faces
import video.reface.apA.newimage.NewImageActivity
import video.reface.apA.onboarding.OnboardingActivity
import video.reface.apA.onboarding.SelfieTutorialActivity
import video.reface.apA.onboarding.SkipSelfieDialog
import video.reface.apA.profile.ProfileActivity
import video.reface.apA.search.SearchActivity
import video.reface.apA.swap.DeleteFaceDialog

/** The home screen from the launcher or a link: tabs, links, onboarding, notices, navigation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class HomeScreenTest : BackendTest() {

    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /**
     * The first-run flag is set before setup(), because onCreate runs inside setup() and decides
     * there whether onboarding opens. With onboarded = false the flag is left as the app has it.
     */
    private fun home(intent: Intent = launcher, onboarded: Boolean = true) =
        Robolectric.buildActivity(HomeActivity::class.java, intent).also { if (onboarded) app.prefs.isFirstAppRun = false }.setup()

    private fun HomeActivity.awaitTabs(): List<String> = Screens.await(what = "tabs") {
        // Returns the titles only once the strip is shown and has at least one tab; until then the
        // lambda yields null and Screens.await keeps waiting.
        findViewById<TabLayout>(R.id.homeTabLayout).takeIf { it.isShown && it.tabCount > 0 }?.let { t -> (0 until t.tabCount).map { "${t.getTabAt(it)!!.text}" } }
    }

    /**
     * Takes the next intent the activity started, or null if it started none.
     */
    private fun Activity.next() = shadowOf(this).nextStartedActivity

    private fun screen(intent: Intent) = intent.component!!.className

    @Test
    fun feedShowsTheUnpaidTabsAndRetriesAfterNoNetwork() {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        val (online, network) = manager.activeNetworkInfo to manager.activeNetwork
        val connectivity = shadowOf(manager)
        // Both the reported network info and the registered callbacks are told that the network is
        // gone, so the app sees it offline through either path.
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(network) }
        val home = home().get()
        // Home answers the failed load with an AlertDialog that shows no_internet_error.
        val dialog = Screens.await(what = "retry dialog") { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        assertEquals(app.getString(R.string.no_internet_error), "${dialog.findViewById<TextView>(android.R.id.message)!!.text}")

        connectivity.setActiveNetworkInfo(online)
        connectivity.networkCallbacks.forEach { it.onAvailable(network) }
        // The network is restored before Retry is pressed, so the retried load succeeds.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The 'Pro' tab is for subscribers only.
        assertEquals(listOf("Trending", "Pictures"), home.awaitTabs())
        assertTrue(Screens.visibleTexts().containsAll(listOf("Trending", "Pictures")))
    }

    @Test
    fun anEmptyTabListShowsAnEmptyFeedWithoutTabs() {
        // Only the next tabs request gets a 200 with an empty list.
        server.failNext("index/layout/tabs", 200, """{"tabs":[]}""")
        val home = home().get()
        // The skeleton goes once the tab list is in; the layout shows the pager and the strip until then.
        Screens.await(what = "empty feed") { home.findViewById<View>(R.id.homeSkeleton).takeIf { !it.isShown } }
        assertTrue(home.findViewById<View>(R.id.homeViewPager).isShown)
        assertFalse(home.findViewById<View>(R.id.homeTabLayout).isShown)
    }

    @Test
    fun aReloadAfterFourHoursInTheForegroundDropsTheEarlierList() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        val clock = TestScheduler()
        // Installed only while HomeRepository is constructed, so the timers it creates then run on
        // this test clock. The finally clears the handler, so the rest of the app keeps the real
        // scheduler.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The foreground signal, sent by hand below.
        val foreground = PublishSubject.create<Boolean>()
        // Made as RefaceApp makes it, on a clock that the test turns.
        val repo = try { HomeRepository(app, app.reface, foreground, app.networkChecker) } finally { RxJavaPlugins.setComputationSchedulerHandler(null) }
        // The first load gets this one-tab list; the reload later gets the backend's usual answer.
        server.failNext("index/layout/tabs", 200, """{"tabs":[{"id":1,"title":"Trending","slug":"trending","audience":"all"}]}""")
        // A thread-safe list, because emissions may arrive off the test thread.
        val lists = CopyOnWriteArrayList<List<String>>()
        repo.watchTabs.subscribe { lists.add(it.map { tab -> tab.title }) }
        Screens.await(what = "tabs") { lists.takeIf { it.size == 1 } }
        // Five hours, more than the four-hour limit, pass on the test clock before the foreground
        // event, which then triggers the reload.
        clock.advanceTimeBy(5, TimeUnit.HOURS)
        foreground.onNext(true)
        Screens.await(what = "reload") { lists.takeIf { it.size == 2 } }
        // A purchase filters the fresh list again, and only that one.
        app.billing.broPurchasedRx.onNext(true)
        // Three lists: the one-tab response, the reload without Pro, and that same reload filtered
        // again after the purchase. The first list is not filtered again.
        assertEquals(listOf(listOf("Trending"), listOf("Trending", "Pictures"), listOf("Trending", "Pictures", "Pro")), lists)
    }

    @Test
    fun linksOpenATabOrASubscription() {
        // Each link must resolve to DeepLinkingActivity, which finishes at once and starts
        // HomeActivity.
        fun follow(link: String): Intent {
            val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            assertEquals(DeepLinkingActivity::class.java.name, app.packageManager.resolveActivity(view, 0)?.activityInfo?.name)
            val deep = Robolectric.buildActivity(DeepLinkingActivity::class.java, view).setup().get()
            assertTrue(deep.isFinishing)
            return deep.next().also { assertEquals(HomeActivity::class.java.name, screen(it)) }
        }
        val controller = home(follow("faceswap://main/tabs/pictures"))
        val home = controller.get()
        home.awaitTabs()
        // pictures is the second tab, at index 1 in the pager.
        Screens.await(what = "tab switch") { home.findViewById<ViewPager2>(R.id.homeViewPager).currentItem.takeIf { it == 1 } }
        assertEquals("Pictures", home.findViewById<TabLayout>(R.id.homeTabLayout).run { getTabAt(selectedTabPosition)!!.text })

        // Home is running: the next link reaches it as a new intent.
        controller.newIntent(follow("faceswap://subscription/pro_yearly"))
        // The subscription link makes the running home start BuyActivity, with the id as
        // subscription_id.
        val buy = Screens.await(what = "BuyActivity") { home.next() }
        assertEquals(BuyActivity::class.java.name, screen(buy))
        assertEquals("pro_yearly", buy.getStringExtra("subscription_id"))
    }

    @Test
    fun firstRunOpensOnboardingUntilItIsDone() {
        // With the first-run flag untouched, the first activity home starts is onboarding.
        val onboardingIntent = home(onboarded = false).get().next()
        assertEquals(OnboardingActivity::class.java.name, screen(onboardingIntent))
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        onboarding.findViewById<View>(R.id.buttonGetStarted).performClick()
        val tutorialIntent = onboarding.next()
        val tutorial = Robolectric.buildActivity(SelfieTutorialActivity::class.java, tutorialIntent).setup().get()
        tutorial.findViewById<View>(R.id.btnSkip).performClick()
        // Skip opens SkipSelfieDialog, found by its tag once it has been added.
        val skip = Screens.await { tutorial.supportFragmentManager.findFragmentByTag(SkipSelfieDialog.TAG) as DialogFragment? }
        // Its selfie button asks the tutorial's face request (1), whose result the tutorial takes.
        skip.requireView().findViewById<View>(R.id.buttonTakeSelfie).performClick()
        assertEquals(1, shadowOf(tutorial).nextStartedActivityForResult.requestCode)
        assertEquals(NewImageActivity::class.java.name, screen(tutorial.next()))
        // Skipping in the dialog finishes the tutorial, and onboarding then finishes on its
        // result.
        skip.requireView().findViewById<View>(R.id.buttonSkip).performClick()
        assertTrue(tutorial.isFinishing)
        shadowOf(onboarding).receiveResult(tutorialIntent, shadowOf(tutorial).resultCode, null)
        assertTrue(onboarding.isFinishing)

        // Once onboarding is done, a home on a first-run check starts nothing.
        assertFalse(app.prefs.shouldShowOnboarding)
        home(onboarded = false)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun deletedFaceNoticeShowsOnce() {
        // A stored face with no original image: an updater made as RefaceApp makes it at start deletes it.
        app.db.faceDao().save(Face("old", listOf("v0"), "", "", "", 0, 0, true)).subscribeOn(Schedulers.io()).blockingAwait()
        // Assigned before home is built, so home uses this updater.
        app.faceVersionUpdater = FaceVersionUpdater(app)
        val home = home().get()
        Screens.await(what = "notice") { home.supportFragmentManager.findFragmentByTag(DeleteFaceDialog.TAG) }
        assertTrue(app.getString(R.string.reface_error_dialog_face_was_removed_title) in Screens.visibleTexts())
        assertEquals(emptyList<Face>(), faces())

        val again = home().get()
        // Screens.idle runs any pending work, so a late notice would already be added before the
        // check.
        Screens.idle()
        assertNull(again.supportFragmentManager.findFragmentByTag(DeleteFaceDialog.TAG))
    }

    @Test
    fun rateUsPromptComesOnTheTwentiethReturnAfterASwap() {
        val controller = home()
        // The prompt counts such returns and shows on the 20th (session(20)).
        repeat(20) {
            app.newSuccessfulSwapInSession = true // as a swap screen sets it
            // Each pause and resume is one return to home; the resume clears the flag.
            controller.pause().resume()
            assertFalse(app.newSuccessfulSwapInSession)
            // it runs from 0 to 19, so the dialog is expected only when it == 19, the twentieth
            // return.
            assertEquals(it == 19, ShadowDialog.getLatestDialog()?.isShowing == true)
        }
        // The prompt's not-now and never buttons are on screen.
        assertTrue(Screens.visibleTexts().containsAll(listOf(app.getString(R.string.rate_us_not_now), app.getString(R.string.rate_us_never))))
    }

    @Test
    fun navigationButtonsOpenTheirScreens() {
        val home = home().get()
        // Clicks the view and returns whatever the screen started, or null.
        fun tap(from: Activity, id: Int): Intent? = from.findViewById<View>(id).performClick().let { from.next() }
        // Home's own icon starts nothing while on home.
        assertNull(tap(home, R.id.iconHome))
        var upload: Activity? = null
        for ((id, cls) in listOf(R.id.iconSearch to SearchActivity::class.java, R.id.iconProfile to ProfileActivity::class.java,
            R.id.iconAddGif to UploadGifActivity::class.java)) {
            val intent = tap(home, id)!!
            assertEquals(cls.name, screen(intent))
            // REORDER_TO_FRONT is set, so an existing instance of the screen is brought forward.
            assertTrue(intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0)
            // Each screen is built in turn; after the loop, upload holds the last one,
            // UploadGifActivity.
            upload = Robolectric.buildActivity(cls, intent).setup().get()
        }
        // On the upload screen its own icon starts nothing, while the home icon goes back to
        // HomeActivity.
        assertNull(tap(upload!!, R.id.iconAddGif))
        assertEquals(HomeActivity::class.java.name, screen(tap(upload, R.id.iconHome)!!))
    }
}
