/*
 * Opens promo swap screens from the Trending tab and checks the ads around them. The tests toggle
 * the fill of TestAds and make the server fail the next swap_video call with 460, which brings up
 * the limit sheet. The paths covered are an interstitial, a rewarded ad without fill and with
 * fill, and a purchase from the sheet. The ad fill and the Rx computation scheduler are global, so
 * they are reset after each test.
 */
package video.reface.apA.billing

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.TestAds
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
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
import video.reface.apA.promo.PromoActivity
import video.reface.apA.swap.SwapFlowTest
import java.util.concurrent.TimeUnit

/** The ads around a swap, and the thanks after a purchase made from the free-swap limit. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AdsTest : SwapFlowTest() {

    /**
     * Runs after every test, even one that failed, so the next test starts unfilled and on the
     * real computation scheduler.
     */
    @After fun noFill() {
        TestAds.setFill(false)
        RxJavaPlugins.setComputationSchedulerHandler(null)
    }

    /** The promo screen of the Trending tab, swapped with the user's face. */
    private fun promo(page: RecyclerView = homePage()): PromoActivity {
        // Polls the children the home list currently has until one holds a promo image, then
        // clicks it. The promo screen is built from the Intent the home starts.
        Screens.await(what = "promo") { (0 until page.childCount).map { page.getChildAt(it) }.find { it.findViewById<View>(R.id.itemHomePromoImage) != null } }.performClick()
        return Robolectric.buildActivity(PromoActivity::class.java, Screens.await(what = "promo screen") { shadowOf(home).nextStartedActivity }).setup().get()
    }

    /** The promo screen with the free swaps used up: its limit sheet. */
    private fun limited(): PromoActivity {
        // The 460 body sets is_bro to false and gives recovery times. It applies only to the next
        // swap call.
        server.failNext("swap_video", 460, """{"is_bro":false,"next_recovery":60,"full_recovery":120}""")
        return promo().also { limitSheet(it) }
    }

    @Test
    fun aFilledInterstitialShowsAndTheSwapGoesOn() {
        // Fill is set before the promo opens, so its interstitial gets an ad.
        TestAds.setFill(true)
        val promo = promo()
        assertTrue(promo.intent.getBooleanExtra("SHOW_ADS", false))
        awaitResult(promo, R.id.video)
    }

    @Test
    fun watchingARewardedAdFromTheLimitShowsItsErrorWithNoFillAndSwapsAgainWhenFilled() {
        // The retries wait on the computation scheduler: a test clock runs them at once.
        val clock = TestScheduler()
        // The free swaps are used up, so only the ad's token takes the swap after the ad past the limit.
        val page = homePage()
        useUpFreeSwaps()
        fun watch(): PromoActivity {
            // A previous watch() may have left the test clock installed. Resetting it lets the
            // promo and its sheet load on real schedulers. The clock is installed only before the
            // tap, so only the ad's retries land on it.
            RxJavaPlugins.setComputationSchedulerHandler(null)
            val promo = promo(page).also { limitSheet(it) }
            RxJavaPlugins.setComputationSchedulerHandler { clock }
            tap(app.getString(R.string.swapui_watch_ad))
            assertEquals(View.VISIBLE, promo.findViewById<View>(R.id.adProgress).visibility)
            return promo
        }
        val noAd = watch()
        Screens.await(what = "ad error") {
            // Each poll moves the test clock one second, so the retry delays pass without waiting.
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            texts().takeIf { app.getString(R.string.dialog_oops_load_ad_error) in it }
        }
        tap(app.getString(R.string.dialog_ok))
        // OK on the error dialog closes the promo screen.
        assertTrue(noAd.isFinishing)

        TestAds.setFill(true)
        val rewarded = watch()
        // Advances the clock until the promo relaunches itself after the rewarded ad.
        val again = Screens.await(what = "swap after the ad") {
            clock.advanceTimeBy(1, TimeUnit.SECONDS)
            shadowOf(rewarded).nextStartedActivity
        }
        assertTrue(rewarded.isFinishing)
        assertEquals(PromoActivity::class.java.name, again.component!!.className)
        assertFalse(again.getBooleanExtra("SHOW_ADS", true))
        // The relaunch carries the ad's token and turns off SHOW_ADS.
        assertTrue(again.getStringExtra("adtoken")!!.isNotEmpty())
        // Removes the clock before the new swap runs, so its work is not stuck waiting for virtual
        // time.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        awaitResult(Robolectric.buildActivity(PromoActivity::class.java, again).setup().get(), R.id.video)
    }

    @Test
    fun aPurchaseFromTheLimitSheetIsThankedAndTheSwapRunsAgain() {
        val promo = limited()
        tap(app.getString(R.string.swapui_buy))
        // The sheet's buy button opens BuyActivity for a result.
        val buy = shadowOf(promo).nextStartedActivityForResult
        assertEquals(BuyActivity::class.java.name, buy.intent.component!!.className)
        // The buy screen answers RESULT_OK once the user is pro.
        shadowOf(promo).receiveResult(buy.intent, Activity.RESULT_OK, null)
        awaitText(app.getString(R.string.thanks_title))
        // The thanks dialog keeps the screen open until OK is tapped. After that, the promo
        // restarts without ads.
        assertFalse(promo.isFinishing)
        tap(app.getString(R.string.dialog_ok))
        assertTrue(promo.isFinishing)
        val again = shadowOf(promo).nextStartedActivity
        assertEquals(PromoActivity::class.java.name, again.component!!.className)
        assertFalse(again.getBooleanExtra("SHOW_ADS", true))
    }
}
