/*
 * Builds a Controller on a Robolectric activity and steers it by calling the JavaScript interfaces
 * it registers on its WebView, as its page would. A network server started once per class serves
 * the page; start() waits for the download and reads the messaging token, page() signs each call
 * with that token, and sent() decodes the last controller.receive script the controller ran. Work
 * the controller posts to the main thread runs only when the test idles the main looper, so nearly
 * every step is followed by idle().
 */
package app.bridge

import adnetwork.StandInAdNetwork
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Looper
import app.ads.AdManager
import app.listeners.BannerListener
import app.listeners.InterstitialListener
import app.listeners.OfferwallListener
import app.model.AdType
import app.model.LoadState
import app.services.ApiService
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.MessageDigest
import java.time.Duration

/**
 * The ad controller as the ad SDK, its caller, uses it: a Controller for an activity, whose web controller downloads
 * its page from the stand-in ad network. The tests play the page's part: they sign messages with the token the
 * page is handed, and read the scripts the controller runs in it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControllerTest {
    companion object {
        /**
         * One server for the whole class, started before any test and stopped after all of them.
         */
        lateinit var network: StandInAdNetwork

        @BeforeClass @JvmStatic fun startNetwork() { network = StandInAdNetwork.start() }
        @AfterClass @JvmStatic fun stopNetwork() = network.stop()
    }

    /**
     * Lazy, so the activity is built on first use and only by tests that need it.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * JUnit makes a new test instance per test, so each test gets its own AdManager and unit
     * registry.
     */
    private val ads = AdManager()
    private val events = mutableListOf<String>()
    private lateinit var controller: Controller
    private lateinit var mobile: MobileController
    private lateinit var token: String
    /**
     * A getter, so it follows mobile when create() runs again in the same test.
     */
    private val web get() = shadowOf(mobile.webView)

    /**
     * Runs everything queued on the main looper, where the controller posts its work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun create() {
        // An empty ResultCallback: the tests read state and scripts, not callbacks.
        controller = Controller(activity, ApiService(activity), object : ResultCallback {})
        idle()
        // The cast fails if the controller does not start out as a MobileController.
        mobile = controller.webController as MobileController
    }

    /** Creates the controller and waits until its downloaded page is open. */
    private fun start() {
        create()
        // join returns after 10 s even if the download is still running, so a slow download shows
        // up as the URL check below failing.
        mobile.downloader.thread.join(10_000)
        // The download's outcome is posted to the main looper and takes effect only here.
        idle()
        assertEquals(Uri.fromFile(File(mobile.assetDir, "mobileController.html")).toString(), web.lastLoadedUrl)
        // Every page() call signs with this token, so start() must come before any page message.
        token = (web.getJavascriptInterface("TokenBridge") as TokenBridge).getTokenForMessaging()
    }

    private fun sha256(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** A message from the page, signed as the page signs it. */
    private fun page(name: String, params: String = "{}", hash: String = sha256(name + params + token)) {
        (web.getJavascriptInterface("NativeBridge") as JsBridge).messageHandler(name, params, hash)
        // Lets the handler's posted effects run before the test checks them.
        idle()
    }

    /** The name and params of the last call of the page's controller.receive. */
    private fun sent(): Pair<String, JSONObject> {
        // Strips the call wrapper and brackets the two arguments so JSONArray can parse them; a
        // script controller.receive("nativeReady","{}") becomes ["nativeReady","{}"]. The second
        // argument is a JSON string, parsed again on the next line.
        val call = JSONArray("[" + web.lastEvaluatedJavascript.removePrefix("controller.receive(").removeSuffix(")") + "]")
        return call.getString(0) to JSONObject(call.getString(1))
    }

    @Test
    fun initialisationTurnsReadyWhenThePageSaysSo() {
        start()
        // The controller stays unready until the page sends controllerReady.
        assertFalse(controller.isReady)
        page("controllerReady")
        assertTrue(controller.isReady)
        // Readiness is answered to the page with nativeReady.
        assertEquals("nativeReady", sent().first)
        // Runs the clock past the timeout that the next test places between 199 and 201 s; a ready
        // controller keeps its MobileController.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(201))
        assertSame(mobile, controller.webController)
    }

    @Test
    fun initialisationFailsOnTimeoutOrAbort() {
        start()
        // 199 s is still short of the timeout, so the state has not changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(199))
        assertSame(mobile, controller.webController)
        // Two more seconds cross it: the state becomes a FailedState with that reason and the
        // WebView is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("Controller download timeout", (controller.webController as FailedState).reason)
        assertTrue(web.wasDestroyCalled())

        create()
        // Aborts while the download is still running.
        controller.abortWithReason("stopped by the SDK")
        mobile.downloader.thread.join(10_000)
        idle()
        assertEquals("stopped by the SDK", (controller.webController as FailedState).reason)
        // web now reads the second controller's WebView; once aborted, the finished download loads
        // no page.
        assertNull("a late download opens nothing", web.lastLoadedUrl)
    }

    @Test
    fun aCommandWaitsForReadyThenRunsOnThePage() {
        start()
        val unit = ads.registry.createUnit(AdType.Interstitial, "inter1", null, null)
        controller.executeCommand("showAd", "{\"placement\":\"home\"}", unit, ads)
        idle()
        // Before ready the command is held and nothing runs on the page.
        assertNull(web.lastEvaluatedJavascript)
        // Readiness releases the held command to the page.
        page("controllerReady")
        val (name, params) = sent()
        assertEquals("showAd", name)
        // The unit's id goes out as demandSourceId and the command string is passed through as it
        // was given.
        assertEquals("inter1", params.getString("demandSourceId"))
        assertEquals("{\"placement\":\"home\"}", params.getString("command"))
        // The AdManager passed with the command becomes the WebView controller's api callback.
        assertSame(ads, mobile.apiCallback)
    }

    @Test
    fun onlyMessagesWithTheRightHashRun() {
        start()
        // A wrong hash is refused: the controller stays unready and reports unauthorizedMessage
        // naming the function.
        page("controllerReady", hash = "0".repeat(64))
        assertFalse(controller.isReady)
        val (name, report) = sent()
        assertEquals("unauthorizedMessage", name)
        assertEquals("controllerReady", report.getString("functionName"))
        // A method not open to the page is refused, even correctly signed: nothing is sent.
        val before = web.lastEvaluatedJavascript
        page("sendUnauthorizedMessage", "not for the page")
        assertEquals(before, web.lastEvaluatedJavascript)
        // The uppercase hex of the right hash is accepted, so the comparison ignores case.
        page("controllerReady", hash = sha256("controllerReady{}$token").uppercase())
        assertTrue(controller.isReady)
    }

    @Test
    fun thePageUpdatesAndGetsTheToken() {
        start()
        val get = """{"functionName":"getToken","success":"gotToken","fail":"noToken"}"""
        page("nativeCall", get)
        // getToken fails while no token has been stored.
        assertEquals("nativeCallFail", sent().first)
        // updateToken stores t-1 and answers with its success name.
        page("nativeCall", """{"functionName":"updateToken","functionParams":{"token":"t-1"},"success":"saved","fail":"x"}""")
        assertEquals("nativeCallSuccess", sent().first)
        assertEquals("saved", sent().second.getString("success"))
        page("nativeCall", get)
        val (name, reply) = sent()
        assertEquals("nativeCallSuccess", name)
        // The reply's params are a JSON string holding the token and the success name of the
        // request.
        val info = JSONObject(reply.getString("params"))
        assertEquals("t-1", info.getString("token"))
        assertEquals("gotToken", info.getString("success"))
    }

    @Test
    fun adUnitsAreKeptPerAdTypeUnderTheirId() {
        val listener = object : InterstitialListener {
            override fun onInterstitialAdRewarded(adName: String, amount: Int) {}
        }
        val unit = ads.registry.createUnit(AdType.RewardedVideo, "r1", mapOf("k" to "v"), listener)
        // Units are kept per ad type and id: the same id under another type finds nothing.
        assertSame(unit, ads.getUnit(AdType.RewardedVideo, "r1"))
        assertNull(ads.getUnit(AdType.Interstitial, "r1"))
        assertSame(listener, ads.getInterstitialListener(unit))
        assertNull(ads.getBannerListener(unit))
        assertEquals("v", unit.infoMap["k"])
        // Creating the same type and id again replaces the stored unit.
        val replaced = ads.registry.createUnit(AdType.RewardedVideo, "r1", null, null)
        assertSame(replaced, ads.getUnit(AdType.RewardedVideo, "r1"))
        // OfferWall units and a Banner with an empty id are created and returned but not
        // registered.
        assertEquals("w1", ads.registry.createUnit(AdType.OfferWall, "w1", null, null).id)
        assertNull(ads.getUnit(AdType.OfferWall, "w1"))
        ads.registry.createUnit(AdType.Banner, "", null, null)
        assertNull(ads.getUnit(AdType.Banner, ""))
    }

    @Test
    fun connectionChangesReachThePageOnceReady() {
        start()
        val connectivity = shadowOf(activity.getSystemService(ConnectivityManager::class.java))
        // Sets the active network to a connected one of the given type, or to none for null, and
        // broadcasts the change.
        fun network(type: Int?) {
            connectivity.setActiveNetworkInfo(type?.let {
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED)
            })
            activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            idle()
        }
        // Going offline before ready sets the starting state, so the first change after ready is
        // to wifi.
        network(null)
        page("controllerReady")
        network(ConnectivityManager.TYPE_WIFI)
        // A type change is sent as connectionTypeChanged with the type's name.
        assertEquals("connectionTypeChanged" to "wifi", sent().let { it.first to it.second.getString("connectionType") })
        network(ConnectivityManager.TYPE_MOBILE)
        val (name, event) = sent()
        assertEquals("connectionInfoChanged", name)
        // The change to mobile is sent as connectionInfoChanged, whose connectionInfo is a nested
        // JSON string naming cellular.
        assertEquals("cellular", JSONObject(event.getString("connectionInfo")).getString("connectionType"))
        network(null)
        // Losing the network reports the type as none.
        assertEquals("none", sent().second.getString("connectionType"))
    }

    @Test
    fun commandTasksReachThePageAndThePageResultsReachTheListeners() {
        start()
        page("controllerReady")
        val banner = ads.registry.createUnit(AdType.Banner, "b1", null, object : BannerListener {
            override fun onBannerLoadSuccess() { events += "loaded" }
            override fun onBannerLoadFail(reason: String) { events += "failed: $reason" }
        })
        ads.registry.createUnit(AdType.Interstitial, "i1", null, object : InterstitialListener {
            override fun onInterstitialAdRewarded(adName: String, amount: Int) { events += "rewarded $adName $amount" }
        })
        val json = JSONObject("{\"a\":1}")
        // Each pair is the name the task is expected to send to the page when run.
        val tasks = listOf(
            "load" to ControllerTask(controller, banner, mapOf("x" to "y"), ads),
            "open" to ActionTask(controller, "b1", "open", banner, ads),
            "loadAd" to AdLoadTask(controller, "b1", "req1", banner, null),
            "notifyAd" to AdNotifyTask(controller, "b1", "req1", null),
            "jsonCallback" to JsonCallbackTask(controller, json, ads),
            "jsonConnection" to JsonConnectionTask(controller, json, ads),
            "jsonEvent" to JsonEventTask(controller, json, null),
            "sendJson" to JsonSendTask(controller, json),
            "loadFail" to LoadFailTask(controller, "b1", ads),
            "sendMap" to MapSendTask(controller, mapOf("m" to "1")),
            "close" to ProductCommandTask(controller, "b1", "close", mapOf<String, String>(), null),
            "reportProduct" to ProductReportTask(controller, banner, null, ads))
        for ((name, task) in tasks) {
            // Running and idling each task alone makes the last script belong to that task only.
            controller.controllerExecutor.execute(task)
            idle()
            assertEquals(name, sent().first)
        }
        assertSame(ads, mobile.apiCallback)
        // The tasks set both the api callback and the product api callback to the AdManager.
        assertSame(ads, mobile.productApiCallback)

        page("bannerLoaded", """{"demandSourceName":"b1"}""")
        page("bannerFailed", """{"demandSourceName":"b1","message":"no fill"}""")
        page("adRewarded", """{"demandSourceName":"i1","amount":5}""")
        // Page results find their listeners by demandSourceName, and the reward amount is passed
        // as a number.
        assertEquals(listOf("loaded", "failed: no fill", "rewarded i1 5"), events)
        page("initFailed", """{"productType":"Banner","demandSourceName":"b1","message":"no"}""")
        // initFailed for a Banner unit marks it Failed.
        assertEquals(LoadState.Failed.ordinal, banner.state)
        mobile.offerwallListener = object : OfferwallListener {
            override fun onOfferwallInitFail(message: String) { events += "wall $message" }
            override fun onGetOWCreditsFailed(message: String) { events += "credits $message" }
        }
        page("initFailed", """{"productType":"OfferWall","message":"w"}""")
        page("initFailed", """{"productType":"OfferWallCredits","message":"c"}""")
        // For offerwall failures productType picks the listener method; drop(3) skips the three
        // earlier banner and reward events.
        assertEquals(listOf("wall w", "credits c"), events.drop(3))
        page("debugMessage", """{"method":"m","message":"hi"}""")
        // With debugging off, debug messages show no toast.
        assertNull(ShadowToast.getTextOfLatestToast())
        mobile.debugMode = 3
        page("debugMessage", """{"method":"m","message":"hi"}""")
        // With debugMode 3 the message is shown as a toast of method and text.
        assertEquals("m : hi", ShadowToast.getTextOfLatestToast())
        page("showAdView")
        // showAdView attaches the ad view to the activity's content view, and hideAdView detaches
        // it.
        assertSame(activity.findViewById(android.R.id.content), mobile.adView.parent)
        page("hideAdView")
        assertNull(mobile.adView.parent)
    }
}
