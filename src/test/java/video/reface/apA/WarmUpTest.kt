package video.reface.apA

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.room.Room
import com.appboy.Appboy
import com.appsflyer.AppsFlyerProperties
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.firebase.remoteconfig.TestRemoteConfig
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import video.reface.apA.data.AppDatabase
import video.reface.apA.data.Face
import video.reface.apA.home.HomeActivity
import video.reface.apA.reface.entity.Promo
import video.reface.apA.util.LiveResult
import java.io.IOException
import java.util.concurrent.Executors

/** Push messages, and the warm-up the app starts once the remote config is fetched and home content arrives. */
@RunWith(RobolectricTestRunner::class)
class WarmUpTest : BackendTest() {

    companion object {
        /**
         * Keeps the part of the backend URL before "/api". The !! throws if the property is unset.
         */
        val host: String get() = System.getProperty("backend.base.url")!!.substringBefore("/api")
        /**
         * With mapIndexed, index 0 gets media 112230, index 1 gets 112231 and index 2 gets 112232,
         * so each key has its own clip.
         */
        val videos = listOf("buy_screen_video", "android_add_gif_screen_video", "android_onboarding_video")

        /** The config server has videos of the stand-in's media and one experiment; each app start fetches them. */
        @BeforeClass @JvmStatic fun serverValues() = TestRemoteConfig.setServerValues(
            videos.mapIndexed { i, key -> key to "$host/media/11223$i-32x32.mp4" }.toMap() + ("experiment_paywall" to "annual_first")
        )

        /**
         * Clears the config afterwards, so later test classes don't fetch these values.
         */
        @AfterClass @JvmStatic fun noServerValues() = TestRemoteConfig.setServerValues(emptyMap())
    }

    /** The app as it starts with a face saved in an earlier session. */
    class AppWithSavedFace : RefaceApp() {
        /**
         * Writes the face before super.onCreate, so it is already stored when the app starts.
         * blockingAwait waits for the write to finish, and close releases this builder's
         * connection.
         */
        override fun onCreate() {
            Room.databaseBuilder(this, AppDatabase::class.java, "reface.db").allowMainThreadQueries().build().apply {
                faceDao().save(Face("f1", listOf("v2"), "s1", "$host/media/44aa88-64x64.jpg", "", 1, 1, false)).blockingAwait()
                close()
            }
            super.onCreate()
        }
    }

    @Test
    fun pushHandsBrazeItsMessageAndAppsFlyerTheNewToken() {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // single() fails unless exactly one service handles the action, and that service must be
        // ours.
        assertEquals(OurFirebaseMessagingService::class.java.name, app.packageManager.queryIntentServices(intent, 0).single().serviceInfo.name)
        intent.putExtra("_ab", "true").putExtra("t", "New GIFs").putExtra("a", "Swap into them")
        // create() and then startCommand hand the intent to the service as FCM delivery would.
        val service = Robolectric.buildService(OurFirebaseMessagingService::class.java, intent).create().startCommand(0, 1).get()
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // The title must come from the "t" extra.
        assertEquals("New GIFs", shown.extras.getString(Notification.EXTRA_TITLE))
        service.onNewToken("token-17")
        assertTrue(AppsFlyerProperties.getInstance().getString("afUninstallToken").contains("token-17"))
    }

    @Test
    fun fetchedConfigPullsItsVideosIntoTheVideoCache() {
        for (key in videos) {
            val url = app.config.remoteConfig.getString(key)
            assertTrue(url.startsWith(host))
            Screens.await(20_000, "$key cached") { app.httpCache.isCached(url).takeIf { it } }
        }
    }

    @Test
    fun fetchedExperimentsBecomeUserProperties() {
        // Returns null until the attribute exists, so await keeps polling.
        val value = Screens.await(what = "experiment property") { Appboy.getInstance(app).currentUser.attributes["experiment_paywall"] }
        assertEquals("annual_first", value)
    }

    @Test
    @Config(application = AppWithSavedFace::class)
    fun savedFacesArePrefetchedAtStart() {
        val url = "$host/media/44aa88-64x64.jpg"
        // Offline, Picasso answers from its caches only.
        val offline = Executors.newSingleThreadExecutor()
        Screens.await(what = "prefetched face") {
            // Picasso's synchronous get refuses the main thread, so it runs on its own executor.
            // An IOException, meaning the image is not cached yet, becomes null and await retries.
            offline.submit<Any?> { try { Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).get() } catch (e: IOException) { null } }.get()
        }
        // Stops the executor's thread once the image is found.
        offline.shutdown()
    }

    @Test
    fun homeContentWarmsUpItsPromoBanners() {
        val promos = ArrayList<Promo>()
        // Collects every Promo from successful emissions of the modules.
        app.homeRepo.modules.subscribe { (it as? LiveResult.Success)?.value?.filterIsInstance<Promo>()?.let(promos::addAll) }
        app.prefs.isFirstAppRun = false
        Robolectric.buildActivity(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        // Each tab's content reaches the home repository as it arrives: Trending's has the promo.
        val promo = Screens.await(20_000, "home content") { promos.singleOrNull() }
        // A promo in content that arrives, shown nowhere yet, lands in Fresco's disk cache.
        val banner = Uri.parse("$host/media/5588aa-36x27.jpg")
        // Pushes a copy with a new id and image straight into the modules. It stands for content
        // that arrives but is not shown.
        app.homeRepo.modules.onNext(LiveResult.Success(listOf(promo.copy(id = 102, imageUrl = banner.toString()))))
        Screens.await(what = "prefetched banner") { Fresco.getImagePipeline().isInDiskCacheSync(banner).takeIf { it } }
    }
}
