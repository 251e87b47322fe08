/*
 * Calls the app's Reface object directly against the test backend, with one test per area: home
 * content, search, faces and image swaps, video uploads and swaps, and the offline case. await()
 * turns Rx results into plain values by subscribing and then polling through Screens.await,
 * rethrowing any error. error() inverts this and returns the thrown exception. Tests whose calls
 * need auth run foreground() first. Swap results are fetched through the API's HTTP client and
 * checked by pixel colour with near().
 */
package video.reface.apA.reface

import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.Completable
import io.reactivex.Single
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import video.reface.apA.BackendTest
import video.reface.apA.Screens
import video.reface.apA.data.Gif
import video.reface.apA.data.Image
import video.reface.apA.reface.connection.NoInternetException
import video.reface.apA.reface.entity.Banner
import video.reface.apA.reface.entity.HomeCollection
import video.reface.apA.reface.entity.HomeCollectionItemType
import video.reface.apA.reface.entity.Promo

/** The backend jobs through `Reface` as the app calls it, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class RefaceJobsTest : BackendTest() {

    /**
     * A getter, so each use reads app.reface afresh.
     */
    private val reface get() = app.reface

    /** The result, or its error thrown, idling the main looper meanwhile. */
    private fun <T : Any> Single<T>.await(): T {
        var result: T? = null
        var error: Throwable? = null
        subscribe({ result = it }, { error = it })
        // Polls for up to 20 000 ms. An error is rethrown as soon as one arrives, and the value is
        // returned once result is non-null.
        return Screens.await(20_000) { error?.let { throw it }; result }
    }

    /**
     * A Completable carries no value, so toSingleDefault(true) gives await a non-null result to
     * wait for.
     */
    private fun Completable.await() = toSingleDefault(true).await()

    /**
     * If await returns, an AssertionError is thrown. It is an Error, not an Exception, so it
     * escapes the catch and fails the test.
     */
    private fun Single<*>.error(): Throwable = try { await(); throw AssertionError("no error") } catch (e: Exception) { e }

    /** The app comes to the foreground (as ProcessLifecycleOwner tells it when an activity starts), so it makes its auth. */
    private fun foreground() = (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).handleLifecycleEvent(Lifecycle.Event.ON_START)

    /** A plain green photo: the stand-in finds a face in its centre when it is large enough. */
    private fun photo(size: Int) = File(app.cacheDir, "face$size.jpg").also {
        // Each size writes its own cache file, so photo(20) and photo(400) do not overwrite each
        // other.
        val img = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = Color.GREEN; fillRect(0, 0, size, size) }
        ImageIO.write(img, "jpeg", it)
    }

    /**
     * blockingGet waits on the calling thread for the downloaded bytes.
     */
    private fun download(url: String) = reface.api.http.getBytes(url).blockingGet()

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha. Each must
     * differ by less than 40. For example, 0xff02f805 is near 0x00ff00: the differences are 5, 7
     * and 2.
     */
    private fun near(argb: Int, rgb: Int) = (0..16 step 8).all { Math.abs((argb shr it and 255) - (rgb shr it and 255)) < 40 }

    @Test
    fun home() {
        val tabs = reface.tabs().await()
        assertEquals(listOf("Trending", "Pictures", "Pro"), tabs.map { it.title })
        val content = reface.tabContent(tabs[0].id).await().content
        assertEquals("Dance night", (content[0] as Promo).title)
        assertEquals("faceswap://subscription/pro", (content[1] as Banner).anchorUrl)
        val collection = content[2] as HomeCollection
        // With pages at 2, page 2 holds g3 and page 3 comes back empty.
        assertEquals(2, collection.pages)
        assertEquals(listOf("g1", "g2"), collection.items.map { (it as Gif).video_id })
        assertEquals(listOf("g3"), reface.collection(collection.id, 2, HomeCollectionItemType.GIF).await().map { (it as Gif).video_id })
        assertEquals(emptyList<Any>(), reface.collection(collection.id, 3, HomeCollectionItemType.GIF).await())
        assertEquals("i11", (reface.collection(302, 1, HomeCollectionItemType.IMAGE).await()[0] as Image).imageId)
        // failNext without a path fails whichever call comes next with a 500, which surfaces as
        // Reface500Exception.
        server.failNext(500, "busy")
        assertTrue(reface.collection(302, 1, HomeCollectionItemType.IMAGE).error() is Reface500Exception)
    }

    @Test
    fun search() {
        assertEquals(listOf("happy", "dance", "friends", "sad"), reface.tags().await())
        // A tag matches only GIFs with that tag, while a keyword matches tag prefixes: happ finds
        // g1 and g2.
        assertEquals(listOf("g1", "g4"), reface.videosByTag("dance").await().map { it.video_id })
        assertEquals(listOf("g1", "g2"), reface.videosByKeyword("happ").await().map { it.video_id })
        assertEquals(emptyList<Gif>(), reface.videosByTag("nothing").await())
        // An empty position starts the trending list, and each response's next value fetches the
        // following page.
        val trending = reface.tenorTrendingGifs("").await()
        assertEquals(listOf("9001", "9002"), trending.results.map { it.id })
        assertEquals(listOf("9003", "9004"), reface.tenorTrendingGifs(trending.next).await().results.map { it.id })
        // Asking from position 28 returns "0" as the next position.
        assertEquals("0", reface.tenorTrendingGifs("28").await().next)
        assertEquals(listOf("9001", "9002"), reface.tenorGifsByTag("happy", "").await().results.map { it.id })
        assertEquals(listOf("happy", "happy birthday"), reface.tenorSearchSuggestions("happy").await().results)
    }

    @Test
    fun facesAndImageSwaps() {
        foreground()
        // The account can swap at first. The two image swaps below use up the free swaps.
        assertTrue(reface.accountStatus().await().allow_swap)
        // The 20-pixel photo is too small for a face to be found, so addImage fails with
        // NoFaceException.
        assertTrue(reface.addImage(photo(20), true).error() is NoFaceException)
        val info = reface.addImage(photo(400), true).await()
        val face = info.faces.getValue("0")
        assertEquals(listOf(100, 100), face.bbox[0].toList())
        assertEquals(listOf("v2"), reface.faceVersions(listOf(face.id, "unknown")).await()[face.id])
        // An unknown id still appears in the map, with an empty version list.
        assertEquals(emptyList<String>(), reface.faceVersions(listOf("unknown")).await()["unknown"])

        val image = reface.collection(302, 1, HomeCollectionItemType.IMAGE).await()[0] as Image
        val mapping = mapOf(image.persons[0].person_id to arrayOf(face.id))
        // One swap with the watermark and one without. Each result is downloaded and decoded to
        // compare pixels.
        val swaps = listOf(true, false).map { watermark ->
            val ready = reface.swapImage(image.imageId, mapping, watermark, "").await() as SwapResult.Ready
            ImageIO.read(ByteArrayInputStream(download(ready.path)))
        }
        // The centre pixel (180, 240) is green in both swaps, while the corner at (10, 470)
        // differs between the two watermark settings.
        for (swapped in swaps) assertTrue(near(swapped.getRGB(180, 240), 0x00ff00))
        assertTrue(near(swaps[0].getRGB(10, 470), 0xffffff))
        assertTrue(near(swaps[1].getRGB(10, 470), 0x3366cc))

        // Both free swaps are used.
        assertFalse(reface.accountStatus().await().allow_swap)
        // A third swap after the limit throws FreeSwapsLimitException, with a positive
        // nextRecovery and isBro false.
        val limit = reface.swapImage(image.imageId, mapping, false, "").error() as FreeSwapsLimitException
        assertTrue(limit.nextRecovery > 0 && !limit.isBro)

        // Deleting the face version leaves the server listing no versions for that face.
        reface.faceVersionDelete(face.id).await()
        assertEquals(emptyList<String>(), reface.faceVersions(listOf(face.id)).await()[face.id])
    }

    @Test
    fun videosAndVideoSwap() {
        foreground()
        val gifs = reface.tenorTrendingGifs("").await().results
        // The second trending GIF's MP4 is downloaded and uploaded as bytes. The first is added by
        // its URL and id instead.
        val upload = reface.addVideo(download(gifs[1].media[0].mp4.url)).await()
        assertEquals(listOf(240, 160, 1), listOf(upload.width, upload.height, upload.persons.size))
        val gif = gifs[0]
        val tenor = reface.addTenorVideo(gif.media[0].mp4.url, gif.id).await()
        assertEquals(listOf(180, 180), listOf(tenor.width, tenor.height))

        val face = reface.addImage(photo(400), false).await().faces.getValue("0")
        // swapVideo answers Processing first. The loop polls checkStatus, sleeping 100 ms after
        // each call, until the status stops being Processing.
        var status = reface.swapVideo(tenor.id, mapOf(tenor.persons[0].person_id to arrayOf(face.id)), false, true, "").await()
        assertTrue(status is SwapResult.Processing)
        while (status is SwapResult.Processing) status = reface.checkStatus(status.swapId).await().also { Thread.sleep(100) }
        val video = File(app.cacheDir, "swapped.mp4").apply { writeBytes(download((status as SwapResult.Ready).path)) }
        val frame = File(app.cacheDir, "frame.png")
        // ffmpeg from the PATH extracts the first frame of the downloaded video as a PNG for the
        // pixel check.
        ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-i", "$video", "-frames:v", "1", "$frame").start().waitFor()
        assertTrue(near(ImageIO.read(frame).getRGB(90, 90), 0x00ff00))

        // Registering without purchases returns no customer_user_id. Registering with a purchase
        // returns one.
        assertNull(reface.registerInstance(app.instanceId.id, "af", "", "gaid", emptyList()).await().customer_user_id)
        val bought = listOf(UserInstanceRegistrationRequestPurchase("video.reface.apA", "pro", "token"))
        assertNotEquals(null, reface.registerInstance(app.instanceId.id, "af", "", "gaid", bought).await().customer_user_id)
        // removeUserData also clears the face versions on the server.
        reface.removeUserData().await()
        assertEquals(emptyList<String>(), reface.faceVersions(listOf(face.id)).await()[face.id])
    }

    @Test
    fun noInternet() {
        // The app must see no connection: the active network is set to null and every registered
        // callback is told the network was lost.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setActiveNetworkInfo(null)
        connectivity.networkCallbacks.forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        assertTrue(reface.addImage(photo(400), true).error() is NoInternetException)
    }
}
