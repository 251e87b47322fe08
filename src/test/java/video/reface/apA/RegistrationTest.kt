package video.reface.apA

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.safetynet.TestSafetyNet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RegistrationTest : BackendTest() {

    @Test
    fun comingToTheForegroundRegistersTheInstanceOnce() {
        // No Play services: the auth comes from the client's SafetyNet fallback, after its retries (~20 s).
        TestSafetyNet.setPasses(false)
        // As ProcessLifecycleOwner tells the app when its first activity starts.
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)
        val prefs = app.prefs.prefs
        Screens.await(40_000, "instance registration") { prefs.getBoolean("instance_registered", false).takeIf { it } }
        // No purchases: the backend gives no customer id, and no purchase tokens are stored.
        assertNull(prefs.getString("customer_user_id", null))
        assertEquals(emptySet<String>(), prefs.getStringSet("registered_purchase_tokens", null))
        // Registered with nothing bought: the next sync skips the backend and completes at once.
        val sync = app.syncPurchases().test()
        Screens.await(what = "sync") { sync.isTerminated.takeIf { it } }
        sync.assertComplete()
    }
}
