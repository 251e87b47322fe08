package video.reface.apA

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import backend.StandInBackend
import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.safetynet.TestSafetyNet
import com.squareup.picasso.Picasso
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment

/**
 * Base of the tests that run the app. Robolectric creates RefaceApp anew for each test, but statics
 * live on in its class loader: the singletons the app starts are cleared after each test.
 */
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication() as RefaceApp

    @After
    fun clearSingletons() {
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        // The test's Rx work ends with it, as in a process that dies: else a swap output finishing late would hand
        // FileProvider this test's data folder after the clear below, and the next test's files would have no uri.
        Schedulers.shutdown()
        Schedulers.start()
        // FileProvider keeps each authority's paths, which name this test's data folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Else the next test's view models get this test's app.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The process lifecycle starts anew, as in a new process: no activities counted, no observers of past apps.
        val owner = ProcessLifecycleOwner.get()
        fun set(field: String, value: Any) = ProcessLifecycleOwner::class.java.getDeclaredField(field).apply { isAccessible = true }.set(owner, value)
        set("mRegistry", LifecycleRegistry(owner))
        set("mStartedCounter", 0)
        set("mResumedCounter", 0)
        set("mPauseSent", true)
        set("mStopSent", true)
    }
}

/**
 * A test of the app against the stand-in backend, started before Robolectric creates the app (so its client reads the
 * server's URLs). The device passes SafetyNet, so auth comes at once rather than after the client's ~20 s fallback.
 */
abstract class BackendTest : AppTest() {
    @Before fun passSafetyNet() = TestSafetyNet.setPasses(true)

    @After fun resetSafetyNet() = TestSafetyNet.setPasses(false)

    companion object {
        lateinit var server: StandInBackend

        @BeforeClass @JvmStatic fun startServer() { server = StandInBackend.start() }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }
}
