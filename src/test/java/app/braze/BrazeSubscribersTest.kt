/*
 * Drives the SDK through app analytics calls and through events posted with bus.a(event, class),
 * then checks the strings logged in braze.manager.calls, the items in braze.sent and
 * braze.storage, and fields of the sync and geofence objects. Each test begins from a closed
 * session with empty call and send logs, so every expected list counts only that test's own calls.
 * The assertions read the effects right after each post, so these tests rely on delivery having
 * finished by the time bus.a returns.
 */
package app.braze

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import bo.app.c2
import bo.app.d0
import bo.app.e0_2
import bo.app.i0_2
import bo.app.j3
import bo.app.k0_2
import bo.app.m2
import bo.app.o2
import bo.app.p2
import bo.app.q2
import bo.app.s0_2
import bo.app.t0
import bo.app.u0
import bo.app.v
import bo.app.v4
import bo.app.w0
import bo.app.w5
import bo.app.z
import bo.app.z2
import com.appboy.Appboy
import com.appboy.events.IEventSubscriber
import com.appboy.events.InAppMessageEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import video.reface.apA.AppTest
import video.reface.apA.Screens

/** The Braze SDK's own subscribers, registered on the Braze stand-in's bus, at work on its state. */
@RunWith(RobolectricTestRunner::class)
class BrazeSubscribersTest : AppTest() {
    /**
     * Taken fresh before each test, because each test runs on a newly created app.
     */
    private lateinit var braze: Appboy
    /**
     * A getter rather than a stored list, so it always reads the log of the current instance's
     * manager.
     */
    private val calls get() = braze.manager.calls

    @Before
    fun freshSession() {
        braze = Appboy.getInstance(app)
        // Closing any session opened at app start means the first logEvent in a test opens a new
        // one.
        braze.closeSession()
        // Blocks until an empty task has run on the executor, so that work the close queued ahead
        // of it is done before the logs are cleared below.
        braze.executor.submit {}.get()
        calls.clear()
        braze.sent.clear()
    }

    @Test
    fun appEventsRunASession() {
        // Seeds two stored timestamps; the expected c.a(5,7) call below shows both are read when a
        // session opens.
        braze.manager.m.b.edit().putLong("last_card_updated_at", 5).putLong("last_full_sync_at", 7).apply()
        // The session start is expected to empty this store, as the isEmpty check after the first
        // event shows.
        braze.manager.f.e.edit().putString("device", "old").apply()

        app.analyticsDelegate.braze.logEvent("first", emptyMap())
        // The first event opens a session, which produces exactly these calls in this order.
        assertEquals(listOf("a.a()", "p()", "e.f()", "requestGeofenceRefresh(false)", "c.a(5,7)"), calls)
        assertTrue(braze.manager.f.e.all.isEmpty())
        assertEquals(z.OPEN_SESSION, braze.sync.h)
        assertTrue(braze.sync.syncing)

        app.analyticsDelegate.braze.logEvent("second", emptyMap())
        // A second event in the same session adds only p(), not the whole opening sequence.
        assertEquals("p()", calls.last())

        braze.closeSession()
        // The cast fails the test if the close sent anything other than q2 items.
        val sent = braze.sent.map { it as q2 }
        assertEquals(listOf(v.SESSION_START, v.SESSION_END), sent.map { it.type })
        assertTrue(sent[1].data.has("d"))
        assertTrue(sent[1].sessionId.isNotEmpty())
        // After the close nothing is left waiting in storage.
        assertTrue(braze.storage.all().isEmpty())
        assertEquals(z.NO_SESSION, braze.sync.h)
        assertFalse(braze.sync.syncing)

        // no geofence refresh when the app's Braze settings turn automatic requests off
        braze.manager.q.automaticGeofenceRequests = false
        // Cleared so the check below sees only the calls of the third event.
        calls.clear()
        app.analyticsDelegate.braze.logEvent("third", emptyMap())
        assertFalse(calls.any { it.startsWith("requestGeofenceRefresh") })
    }

    @Test
    fun connectivityBroadcastsFollowTheNetwork() {
        // Syncing needs an open session, which the online wait at the end relies on.
        braze.openSession()
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Kept before it is cleared, so the same network can be restored afterwards.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // takeIf yields null while syncing is still true, so the wait ends only once the offline
        // broadcast has stopped it.
        Screens.await(what = "offline") { braze.sync.syncing.takeIf { !it } }
        assertFalse(braze.sync.b.connected)

        connectivity.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        Screens.await(what = "online") { braze.sync.syncing.takeIf { it } }
    }

    @Test
    fun serverResponsesApplyTheirParts() {
        val m = m2()
        val p = p2()
        val first = q2(v.SESSION_START, org.json.JSONObject())
        // With a true first flag, o() and n() run before both parts are applied with false, and
        // the one q2 is stored.
        braze.bus.a(d0(j3(o2(true), p, c2(listOf(first)), m)), d0::class.java)
        assertEquals(listOf("o()", "n()", "f.a($m,false)", "e.a($p,false)"), calls)
        assertEquals(listOf(first), braze.storage.all())

        calls.clear()
        // A false flag with no parts calls nothing at all.
        braze.bus.a(d0(j3(o2(false), null, null, null)), d0::class.java)
        assertEquals(emptyList<String>(), calls)

        val second = q2(v.SESSION_END, org.json.JSONObject())
        // The e0_2 event applies the same parts with true and skips o() and n(); its q2 is added
        // after the first, so storage keeps arrival order.
        braze.bus.a(e0_2(j3(null, p, c2(listOf(second)), m)), e0_2::class.java)
        assertEquals(listOf("f.a($m,true)", "e.a($p,true)"), calls)
        assertEquals(listOf(first, second), braze.storage.all())
    }

    @Test
    fun serverConfigSetsUpGeofences() {
        val geofences = braze.manager.i
        // Set to 9 so that reading 5 later proves the config's g was copied in.
        geofences.m = 9
        val config = z2().apply { i = true; g = 5; e = 30; l = true }
        // a missing config changes nothing
        braze.bus.a(k0_2(null), k0_2::class.java)
        assertEquals(emptyList<String>(), calls)
        // not without the location permission
        braze.bus.a(k0_2(config), k0_2::class.java)
        // Without the location permission the config is not applied and l stays false.
        assertFalse(geofences.l)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        calls.clear()
        braze.bus.a(k0_2(config), k0_2::class.java)
        assertTrue(geofences.l)
        assertEquals(listOf("i.c(false)", "i.b(true)", "j.a(true)"), calls)
        assertEquals(5, geofences.m)
        assertEquals(30, geofences.j.g)
        assertEquals(0, geofences.j.h)

        calls.clear()
        // Posting the same config again repeats only j.a(true).
        braze.bus.a(k0_2(config), k0_2::class.java)
        assertEquals(listOf("j.a(true)"), calls)

        calls.clear()
        // A config with l false turns l off and leaves m at the 5 set earlier.
        braze.bus.a(k0_2(z2().apply { l = false }), k0_2::class.java)
        assertFalse(geofences.l)
        assertEquals(listOf("i.b(false)", "j.a(false)"), calls)
        assertEquals(5, geofences.m)
    }

    @Test
    fun triggersReachTheTriggerManagerAndShowEachMessageOnce() {
        braze.bus.a(u0(listOf(v4("a1"))), u0::class.java)
        braze.bus.a(s0_2(w5("open")), s0_2::class.java)
        braze.bus.a(t0(w5("open"), v4("a1")), t0::class.java)
        // Each trigger event becomes a g.a call with its contents; only the s0_2 event is preceded
        // by o() and n().
        assertEquals(listOf("g.a([a1])", "o()", "n()", "g.a(open)", "g.a(open,a1)"), calls)

        val shown = mutableListOf<InAppMessageEvent>()
        braze.bus.subscribe(InAppMessageEvent::class.java, IEventSubscriber { shown.add(it as InAppMessageEvent) })
        braze.bus.a(i0_2("message", "user", v4("a1")), i0_2::class.java)
        // A second i0_2 with the same v4 publishes nothing, so only the first message is shown.
        braze.bus.a(i0_2("again", "user", v4("a1")), i0_2::class.java)
        assertEquals(listOf("message"), shown.map { it.message })
        assertEquals("user", shown[0].userId)
        assertTrue(braze.manager.g.k > 0)
    }

    @Test
    fun errorsAreLoggedWithTheirKind() {
        val crash = IllegalStateException("crash")
        val storage = w0("disk full")
        braze.bus.a(crash, Throwable::class.java)
        braze.bus.a(storage, w0::class.java)
        // The map is keyed by the error object: the one posted as Throwable maps to true, the w0
        // to false.
        assertEquals(mapOf(crash to true, storage to false), braze.manager.b.errors)
    }
}
