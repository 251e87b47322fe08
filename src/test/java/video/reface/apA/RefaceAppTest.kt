package video.reface.apA

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RefaceAppTest : AppTest() {

    @Test
    fun startsFromTheManifestWithEveryFieldSet() {
        // Every lateinit field is read: an unset one throws.
        listOf(
            app.reface, app.faceStorage, app.faceRepo, app.homeRepo, app.notifications, app.instanceId,
            app.httpCache, app.config, app.networkChecker, app.analyticsDelegate, app.billing, app.db,
            app.faceVersionUpdater, app.prefs, app.rewardedAd
        ).forEach { assertTrue(it != null) }
        assertTrue(app.uiInitialized)
        // The unpaid user: billing answers with no purchases.
        assertEquals(false, app.billing.broPurchasedRx.blockingFirst())
    }
}
