/*
 * Checks the app's Room DAOs on a fresh in-memory database for each test. Main-thread queries are
 * allowed so that DAO calls can block on the test thread. Observable queries are subscribed
 * through watch(), and latest() polls each one until Room re-runs the query after a write and the
 * wanted emission arrives. All observers are disposed before the database closes.
 */
package video.reface.apA.data

import androidx.room.Room
import io.reactivex.Observable
import io.reactivex.observers.TestObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import video.reface.apA.AppTest
import video.reface.apA.reface.Person
import video.reface.apA.reface.entity.Author

// The app's DAOs on an in-memory database, so that queries may run on the test's thread.
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest : AppTest() {
    private lateinit var db: AppDatabase
    private val watchers = mutableListOf<TestObserver<*>>()

    @Before
    fun setUp() {
        db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun tearDown() {
        // Disposed before close, so no stream queries the database after it is closed.
        watchers.forEach { it.dispose() }
        db.close()
    }

    private fun <T> watch(source: Observable<T>) = source.test().also { watchers += it }

    /** Waits until the latest emission passes [ok]: the stream re-queried after a table change. */
    private fun <T> TestObserver<T>.latest(ok: (T) -> Boolean): T {
        // Polls every 10 ms for up to 5 s, about 500 checks. On timeout, check throws
        // IllegalStateException listing every value seen.
        val end = System.currentTimeMillis() + 5000
        while (values().lastOrNull()?.let(ok) != true) {
            check(System.currentTimeMillis() < end) { "no matching emission in ${values()}" }
            Thread.sleep(10)
        }
        return values().last()
    }

    private fun face(id: String, time: Long) = Face(id, listOf("v1"), "s$id", "i$id", "o$id", time, time, true)

    private fun gif(id: Long, author: Author?) =
        Gif(id, "v$id", "p$id", "w$id", 2, 3, listOf(Person("person$id", "url$id")), author)

    @Test
    fun facesAreSavedWatchedUpdatedAndDeleted() {
        val dao = db.faceDao()
        val byCreation = watch(dao.watchAll())
        val byUse = watch(dao.watchAllByLastUsedTime())
        byCreation.latest { it.isEmpty() }
        dao.save(face("a", 1)).blockingAwait()
        dao.save(face("b", 2)).blockingAwait()
        // watchAll lists the newest time first: b (2) before a (1).
        assertEquals(listOf("b", "a"), byCreation.latest { it.size == 2 }.map { it.id })
        assertEquals(face("a", 1), dao.load("a").blockingGet())
        dao.updateLastUsedTime(5, "a").blockingAwait()
        // Once a is used at time 5, it leads the by-use list ahead of b (2).
        assertEquals(listOf("a", "b"), byUse.latest { it[0].lastUsedTime == 5L }.map { it.id })
        dao.delete("b").blockingAwait()
        assertEquals(listOf("a"), dao.loadAll().blockingGet().map { it.id })
        dao.save(face("Original", 0)).blockingAwait()
        // deleteAll leaves the face with the id Original, which the stream still shows.
        dao.deleteAll().blockingAwait()
        byCreation.latest { it.map(Face::id) == listOf("Original") }
    }

    @Test
    fun starsAddRemoveAndListStarredGifs() {
        val stars = db.starDao()
        val has = watch(stars.hasStarredGifs())
        val one = watch(stars.getStars(1))
        has.latest { !it }
        db.gifDao().insert(gif(1, Author("n", null))).andThen(stars.addStar(Star(1, 10))).blockingAwait()
        db.gifDao().insert(gif(2, null)).andThen(stars.addStar(Star(2, 20))).blockingAwait()
        has.latest { it }
        one.latest { it == listOf(gif(1, Author("n", null))) }
        // Starred gifs come back ordered by the Star's second value, 20 before 10, and the null
        // author survives the round trip.
        assertEquals(listOf(gif(2, null), gif(1, Author("n", null))), stars.getStarredGifs().blockingFirst())
        stars.removeStar(1).blockingAwait()
        one.latest { it.isEmpty() }
        assertEquals(listOf(2L), stars.getStarredGifs().blockingFirst().map { it.id })
        stars.deleteAll().blockingAwait()
        has.latest { !it }
    }

    @Test
    fun gifsAreInsertedAndDeleted() {
        val starred = watch(db.starDao().getStarredGifs())
        // The star is added before its gif exists, and the starred list shows the gif once it is
        // inserted.
        db.starDao().addStar(Star(7, 1)).blockingAwait()
        db.gifDao().insert(gif(7, null)).blockingAwait()
        starred.latest { it == listOf(gif(7, null)) }
        // Deleting all gifs empties the starred list, although the star itself was not removed
        // here.
        db.gifDao().deleteAll().blockingAwait()
        starred.latest { it.isEmpty() }
    }
}
