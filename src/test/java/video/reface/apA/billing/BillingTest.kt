/*
 * Drives the app's billing, onboarding and paywall screens under Robolectric against a billing
 * store that the test fills with purchases signed by no key of the app, so no case ends with
 * anything unlocked. Remote config values are set once for the class and cleared after it, and the
 * store is reset after each test so that purchases added in one test do not reach the next. Most
 * tests start a screen, wait through plans() until the store's prices appear, check the prices and
 * texts, and then run a purchase flow that the store cancels. A face is uploaded through
 * selectFace before a paywall opens, because the paywalls play a video swapped with that face.
 */
package video.reface.apA.billing

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.text.Spanned
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.TestBilling
import com.google.firebase.remoteconfig.TestRemoteConfig
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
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
import org.robolectric.shadows.ShadowCamera
import video.reface.apA.BackendTest
import video.reface.apA.R
import video.reface.apA.Screens
import video.reface.apA.home.HomeActivity
import video.reface.apA.newimage.ImageCropActivity
import video.reface.apA.newimage.ImageFragment
import video.reface.apA.newimage.NewImageActivity
import video.reface.apA.newimage.PhotoCamera
import video.reface.apA.newimage.CameraFragment
import video.reface.apA.onboarding.OnboardingActivity
import video.reface.apA.onboarding.SelfieTutorialActivity
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** Billing state, onboarding and its paywall, the buy screen and the weekly promo, against the unpaid store. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = [PhotoCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BillingTest : BackendTest() {

    companion object {
        /**
         * Everything before the first "/api" in the backend.base.url system property. The property
         * must be set, or the !! throws; a value without "/api" is kept whole.
         */
        val host: String get() = System.getProperty("backend.base.url")!!.substringBefore("/api")
        /**
         * Path appended to host. The onboarding test waits until host plus this path is in the
         * app's HTTP cache.
         */
        const val onboardingVideo = "/media/3366cc-180x320.mp4"

        /** The config server names the stand-in's onboarding video and one buy screen by key. */
        @BeforeClass @JvmStatic fun serverValues() = TestRemoteConfig.setServerValues(mapOf(
            "android_onboarding_video" to host + onboardingVideo,
            "android_subscription_screen_promo" to "weekly_monthly"
        ))

        /**
         * Clears the config after the class, so later test classes see none of these keys.
         */
        @AfterClass @JvmStatic fun noServerValues() = TestRemoteConfig.setServerValues(emptyMap())
    }

    /**
     * Runs after every test: purchases added with TestBilling.addPurchase would otherwise stay in
     * the store for the next test.
     */
    @After fun emptyStore() = TestBilling.reset()

    /**
     * The app's own launch intent, as the launcher sends it; the !! fails the test if the package
     * has none.
     */
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** A purchase as the store lists it, with a signature that no key of the app's made. */
    private fun purchase(sku: String, state: Int = 1) = Purchase(
        """{"productId":"video.reface.apA.$sku","packageName":"video.reface.apA","purchaseToken":"t-$sku","purchaseState":$state,"acknowledged":false}""",
        "c2lnbmVkIGJ5IG5vYm9keQ=="
    )

    /**
     * A 640×480 JPEG of one solid colour, made in memory. It is both the picture that PhotoCamera
     * returns on capture and the photo uploaded as the user's face.
     */
    private fun jpeg(): ByteArray {
        val img = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color.GREEN; fillRect(0, 0, 640, 480) }
        return ByteArrayOutputStream().also { ImageIO.write(img, "jpeg", it) }.toByteArray()
    }

    /**
     * Blocks on a Single by polling. The subscribe callbacks store the value or the error, and the
     * lambda given to Screens.await rethrows the error or yields the result, which stays null
     * until the Single succeeds. The work runs on whatever scheduler the Single already has, which
     * is why selectFace adds subscribeOn(io).
     */
    private fun <T : Any> Single<T>.await(): T {
        var result: T? = null
        var error: Throwable? = null
        subscribe({ result = it }, { error = it })
        return Screens.await(30_000) { error?.let { throw it }; result }
    }

    private fun Activity.text(id: Int) = "${findViewById<TextView>(id).text}"

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The screen's plans once the store answered (its progress hides). */
    private fun <T : Activity> plans(screen: T, price: Int = R.id.price1): T =
        Screens.await(30_000, "plans") { screen.takeIf { it.text(price).isNotEmpty() && !it.shown(R.id.progressElements) } }

    /** Buy: progress shows while the store's purchase flow runs, and hides when it ends cancelled. */
    private fun buyIsCancelled(screen: Activity) {
        screen.findViewById<View>(R.id.buttonBuy).performClick()
        // Checked straight after the click, before anything idles, so the progress must already be
        // on while the store's flow runs.
        assertTrue(screen.shown(R.id.progressElements))
        Screens.await(what = "flow cancelled") { screen.takeIf { !it.shown(R.id.progressElements) } }
        // The cancelled flow leaves the screen open.
        assertFalse(screen.isFinishing)
    }

    /** The video a paywall plays: the onboarding GIF swapped with the selected face, downloaded to the cache. */
    private fun swappedVideo(screen: Activity): File {
        // Polls the shadow for the URI string last given to the VideoView, which is null until the
        // paywall sets one.
        val uri = Screens.await(30_000, "swapped video") { shadowOf(screen.findViewById<VideoView>(R.id.videoView)).videoURIString }
        // The played file must be the copy in the app cache named onboarding-swap.mp4; callers
        // then check that it is not empty.
        return File(Uri.parse(uri).path!!).also { assertEquals(File(app.cacheDir, "onboarding-swap.mp4"), it) }
    }

    /** A face of the user on the server, selected as the selfie tutorial selects it. */
    private fun selectFace() {
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        // Written to the cache dir so that addImage gets a real file to upload.
        val photo = File(app.cacheDir, "me.jpg").apply { writeBytes(jpeg()) }
        // Uploads on the io scheduler and waits for the answer. The first face in the result
        // becomes the selected face; first() throws if the result holds no faces.
        app.prefs.selectedFaceId = app.reface.addImage(photo, true).subscribeOn(Schedulers.io()).await().faces.values.first().id
    }

    /**
     * Opens the pro paywall with previous_screen set to "onboarding", the value the closing test
     * expects to be passed on to the weekly promo.
     */
    private fun proOnboarding() = Robolectric.buildActivity(ProOnboardingActivity::class.java,
        Intent(app, ProOnboardingActivity::class.java).putExtra("previous_screen", "onboarding")).setup().get()

    @Test
    fun billingConnectsRegistersAndStaysUnpaidWithABadlySignedPurchase() {
        // Added before HomeActivity starts, so the first purchase query after setup already sees
        // it.
        TestBilling.addPurchase(SkuType.SUBS, purchase("bro_annual_3999"))
        val events = ArrayList<String>()
        // Subscribed before the client connects, so the setup event is recorded too.
        app.billing.billingEvents.subscribe { events += it.action }
        // Skips onboarding, which a first run would open instead of the feed.
        app.prefs.isFirstAppRun = false
        Robolectric.buildActivity(HomeActivity::class.java, launcher).setup()
        // Once set up, the purchases are queried and registered: the purchase with a bad signature is not among them.
        Screens.await(what = "registration") { app.prefs.prefs.getBoolean("instance_registered", false).takeIf { it } }
        assertTrue(app.billing.manager.mIsServiceConnected)
        assertTrue(events.containsAll(listOf("onBillingClientSetupFinished", "onPurchasesUpdated")))
        // None of the three flags is set, so the badly signed purchase unlocked nothing.
        assertFalse(app.billing.broPurchased || app.billing.removeAdsPurchased || app.billing.pending)
        assertEquals(false, app.billing.broPurchasedRx.value)
        // No customer id was stored for the purchase.
        assertEquals(null, app.prefs.prefs.getString("customer_user_id", null))
        // The bad purchase does not count as a past trial either.
        assertFalse(app.billing.checkItWasTrial().await())

        // A pending purchase and a one-time one, signed badly, unlock nothing either.
        TestBilling.addPurchase(SkuType.SUBS, purchase("bro_weekly_399", 4))
        TestBilling.addPurchase(SkuType.INAPP, purchase("bro_onetime_299"))
        // A fresh query reads all three purchases from the store again; the flags are read
        // straight after it, with no wait.
        app.billing.manager.queryPurchases()
        assertFalse(app.billing.broPurchased || app.billing.removeAdsPurchased || app.billing.pending)

        // Each plan's details come from the store, subscriptions and the one-time product.
        val prices = app.billing.skuDetails.await().associate { it.sku.substringAfterLast('.') to it.price }
        assertEquals(mapOf("bro_annual_3999" to "$39.99", "bro_annual_50off_1999" to "$19.99", "bro_weekly_299" to "$2.99",
            "bro_weekly_399" to "$3.99", "bro_monthly_699" to "$6.99", "bro_onetime_299" to "$2.99"), prices)
    }

    @Test
    fun firstRunOnboardingPlaysItsVideoLinksItsTermsAndASelfieLeadsToTheProPaywall() {
        // One front camera at 270 degrees plus the camera permission let the selfie screen start
        // its camera.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The first-run flag is left as it is, so home starts onboarding as its next activity.
        val home = Robolectric.buildActivity(HomeActivity::class.java, launcher).setup().get()
        val onboardingIntent = shadowOf(home).nextStartedActivity
        // The video goes through the video cache, which the app fills at start: the screen plays the cached copy.
        val url = host + onboardingVideo
        // Onboarding is built only after the video is cached, so that it plays the cached copy.
        Screens.await(what = "cached video") { app.httpCache.isCached(url).takeIf { it } }
        val onboarding = Robolectric.buildActivity(OnboardingActivity::class.java, onboardingIntent).setup().get()
        // The VideoView's URI must be a local file path to a file with content.
        val played = File(Uri.parse(shadowOf(onboarding.findViewById<VideoView>(R.id.videoView)).videoURIString).path!!)
        assertTrue(played.isFile && played.length() > 0)
        val terms = onboarding.findViewById<TextView>(R.id.tvPrivacyAndTerms)
        (terms.text as Spanned).getSpans(0, terms.text.length, android.text.style.ClickableSpan::class.java)[0].onClick(terms)
        // Clicking the first ClickableSpan of the privacy-and-terms text must start a VIEW intent
        // on the terms link.
        val link = shadowOf(onboarding).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(app.getString(R.string.settings_terms_of_use_link), link.dataString)

        onboarding.findViewById<View>(R.id.buttonGetStarted).performClick()
        // Get Started starts the tutorial for a result, which onboarding receives at the end.
        val tutorialRequest = shadowOf(onboarding).nextStartedActivityForResult
        val tutorial = Robolectric.buildActivity(SelfieTutorialActivity::class.java, tutorialRequest.intent).setup().get()
        tutorial.findViewById<View>(R.id.buttonTakeSelfie).performClick()
        val selfieRequest = shadowOf(tutorial).nextStartedActivityForResult
        val controller = Robolectric.buildActivity(NewImageActivity::class.java, selfieRequest.intent)
        // Set before setup(), so the selfie screen already has a calling activity when it is
        // created, as it would when started for a result.
        shadowOf(controller.get()).setCallingActivity(tutorial.componentName)
        val selfie = controller.setup().get()
        // The picture that PhotoCamera, shadowing the camera, hands back when the photo is
        // captured.
        PhotoCamera.picture = jpeg()
        // Capture is clicked only after the CameraFragment reports cameraReady.
        Screens.await(what = "camera") { selfie.supportFragmentManager.fragments.filterIsInstance<CameraFragment>().firstOrNull()?.takeIf { it.cameraReady } }
            .requireView().findViewById<View>(R.id.buttonCapture).performClick()
        // Waits for the ImageFragment's Use button to be shown after the capture.
        Screens.await(what = "face") {
            selfie.supportFragmentManager.fragments.filterIsInstance<ImageFragment>().firstOrNull()?.view?.findViewById<View>(R.id.buttonUse)?.takeIf { it.isShown }
        }.performClick()
        // The selfie screen finishing is the point at which its result code and intent are read.
        Screens.await(what = "selfie result") { selfie.takeIf { it.isFinishing } }

        // The face becomes the selected one, the pro paywall opens, and onboarding closes behind it.
        shadowOf(tutorial).receiveResult(selfieRequest.intent, shadowOf(selfie).resultCode, shadowOf(selfie).resultIntent)
        // The faceId in the selfie screen's result became the selected face once the tutorial
        // received it.
        assertEquals(shadowOf(selfie).resultIntent.getStringExtra("faceId"), app.prefs.selectedFaceId)
        assertEquals(ProOnboardingActivity::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
        assertTrue(tutorial.isFinishing)
        // Onboarding gets the tutorial's result code with no data, and then finishes too.
        shadowOf(onboarding).receiveResult(tutorialRequest.intent, shadowOf(tutorial).resultCode, null)
        assertTrue(onboarding.isFinishing)
    }

    @Test
    fun aGalleryImagePickedInTheSelfieTutorialGoesToTheCropScreenForAFace() {
        // Started with the default intent rather than from onboarding.
        val tutorial = Robolectric.buildActivity(SelfieTutorialActivity::class.java).setup().get()
        tutorial.findViewById<View>(R.id.buttonUploadFromGallery).performClick()
        val pick = shadowOf(tutorial).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val picked = Uri.parse("content://device.picker/photo")
        // The gallery's answer: RESULT_OK with the picked uri as the intent's data.
        shadowOf(tutorial).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        // The tutorial passes the uri on to the crop screen, as image_uri, and waits for its
        // result.
        val crop = shadowOf(tutorial).nextStartedActivityForResult
        assertEquals(ImageCropActivity::class.java.name, crop.intent.component!!.className)
        assertEquals(picked, crop.intent.getParcelableExtra<Uri>("image_uri"))
        // The crop answers request 1, as a selfie does, so its face goes on to the pro paywall.
        assertEquals(1, crop.requestCode)
    }

    @Test
    fun proPaywallShowsTheTrialPlansAndTheSwappedVideoThenTheFullPricePlansAfterATrial() {
        // A selected face is needed before the paywall opens, for the swapped video.
        selectFace()
        // With no trial in the purchase history, the paywall shows the trial plans.
        val paywall = plans(proOnboarding())
        assertEquals(listOf("$19.99", "$3.99"), listOf(paywall.text(R.id.price1), paywall.text(R.id.price2)))
        assertEquals("Then $19.99 per year", paywall.text(R.id.oComment))
        // Opening the paywall turned shouldShowOnboarding off.
        assertFalse(app.prefs.shouldShowOnboarding)
        assertTrue(swappedVideo(paywall).length() > 0)
        paywall.findViewById<View>(R.id.offerPrice).performClick()
        assertEquals(app.getString(R.string.onboarding_comment_two), paywall.text(R.id.oComment))
        buyIsCancelled(paywall)

        // A trial bought before (its signature is not checked for the history) brings the full-price annual and monthly plans.
        TestBilling.addPurchase(SkuType.SUBS, purchase("bro_annual_50off_1999"))
        // A new paywall instance reads the history again; the face selected above is still
        // selected.
        val again = plans(proOnboarding())
        assertEquals(listOf("$39.99", "$6.99"), listOf(again.text(R.id.price1), again.text(R.id.price2)))
        // The expected figures agree with 39.99 / 12 = 3.3325, shown as $3.33, and with 39.99 set
        // against 12 × 6.99 = 83.88, about 48%, so 52% saved.
        assertEquals(listOf("$3.33 per month", "Save 52%"), listOf(again.text(R.id.hint1), again.text(R.id.savePerc)))
        assertEquals(app.getString(R.string.onboarding_subscribe), again.text(R.id.buttonBuy))
    }

    @Test
    fun buyScreenShowsThePlansOfItsKeyOrIdAndStaysUnpaidAfterTheFlow() {
        // The link names the screen key promo, whose layout the class's config sets.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("faceswap://main/subscription/promo"))
        app.prefs.isFirstAppRun = false
        val controller = Robolectric.buildActivity(HomeActivity::class.java, link).setup()
        // Home turns the link into a BuyActivity intent; the test waits for it because it may come
        // after setup.
        val byKey = Screens.await(what = "buy screen") { shadowOf(controller.get()).nextStartedActivity }
        // Expected figures: 3.99 a week × 30 / 7 = 17.10 a month, and 6.99 / 17.10 ≈ 0.41, so 59%
        // saved.
        val buy = plans(Robolectric.buildActivity(BuyActivity::class.java, byKey).setup().get())
        // The key's screen: monthly, then weekly at 3.99 a week (17.10 a month).
        assertEquals(listOf("$6.99", "$3.99", "$17.10 per month", "Save 59%"),
            listOf(R.id.price1, R.id.price2, R.id.hint2, R.id.savePerc).map { buy.text(it) })
        // Choosing the second plan makes currentPlan 2, so plans are counted from 1.
        buy.findViewById<View>(R.id.plan2).performClick()
        assertEquals(2, buy.currentPlan)
        buyIsCancelled(buy)

        // The store then lists a purchase whose signature fails: still unpaid, the screen gives no result.
        TestBilling.addPurchase(SkuType.SUBS, purchase("bro_weekly_399"))
        // Queries again with the new purchase; Screens.idle then runs the pending work before the
        // checks.
        app.billing.manager.queryPurchases()
        Screens.idle()
        assertFalse(buy.isFinishing || app.billing.broPurchased)

        // An id of no known screen shows annual and monthly.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("faceswap://subscription/pro_yearly")))
        // The running home gets the id link as a new intent and starts another BuyActivity.
        val byId = Screens.await(what = "buy screen") { shadowOf(controller.get()).nextStartedActivity }
        // pro_yearly gives the same annual figures as the full-price paywall: $3.33 a month and
        // 52% saved.
        val yearly = plans(Robolectric.buildActivity(BuyActivity::class.java, byId).setup().get())
        assertEquals(listOf("$39.99", "$6.99", "$3.33 per month", "Save 52%"),
            listOf(R.id.price1, R.id.price2, R.id.hint1, R.id.savePerc).map { yearly.text(it) })
    }

    @Test
    fun closingTheProPaywallOffersTheWeeklyTrialWhichPlaysTheSwapAndStartsItsFlow() {
        selectFace()
        val paywall = plans(proOnboarding())
        // Closing finishes the paywall and starts the weekly promo with the same previous_screen.
        paywall.findViewById<View>(R.id.buttonClose).performClick()
        assertTrue(paywall.isFinishing)
        val intent = shadowOf(paywall).nextStartedActivity
        assertEquals("onboarding", intent.getStringExtra("previous_screen"))
        // The promo shows its price in its footer, so plans waits on that view.
        val promo = plans(Robolectric.buildActivity(WeeklyPromoActivity::class.java, intent).setup().get(), R.id.footer)
        assertEquals("Then $2.99 per week, cancel any time", promo.text(R.id.footer))
        // The promo plays the same swapped file from the cache.
        assertTrue(swappedVideo(promo).length() > 0)
        buyIsCancelled(promo)
        promo.findViewById<View>(R.id.buttonClose).performClick()
        assertTrue(promo.isFinishing)
    }
}
