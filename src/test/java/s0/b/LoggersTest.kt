/*
 * Tests the substitute logging classes: a SubstituteLogger queues its events in its factory until
 * a delegate is set and then forwards to the delegate, and the static binder's factory hands every
 * name the same NOP logger, which drops what it is given.
 */
package s0.b

import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import s0.b.f.EventRecordingLogger
import s0.b.f.SubstituteLoggingEvent
import s0.b.g.SubstituteLogger
import s0.b.g.SubstituteLoggerFactory
import s0.b.h.StaticLoggerBinder

class LoggersTest {

    @Test
    fun substituteLoggerRecordsUntilItHasADelegate() {
        val factory = SubstituteLoggerFactory()
        val logger = factory.getLogger("app") as SubstituteLogger
        // The same name returns the same logger instance.
        assertSame(logger, factory.getLogger("app"))
        logger.warn("a {}", 1)
        // a Throwable in the last place is no argument
        logger.error("b {} {}", "x", IllegalStateException())
        logger.info("c")
        // Each queued event keeps its argument array; a message without arguments has none.
        assertEquals(listOf(listOf(1), listOf("x"), null), factory.eventQueue.map { it.argArray?.toList() })
        assertTrue(factory.eventQueue.all { it.logger === logger })

        val delegated = LinkedBlockingQueue<SubstituteLoggingEvent>()
        logger.delegate = EventRecordingLogger(SubstituteLogger("delegate", delegated, false), delegated)
        logger.debug("d {}", 2)
        // With a delegate set, new events go to the delegate's queue and the factory's queue stays
        // at three.
        assertEquals(3, factory.eventQueue.size)
        assertEquals(listOf(listOf(2)), delegated.map { it.argArray?.toList() })

        // once the real binding is in, new loggers drop what they get until they have a delegate
        factory.postInitialization = true
        factory.getLogger("late").warn("lost {}", 3)
        // The late logger's event is not added to the factory's queue.
        assertEquals(3, factory.eventQueue.size)
    }

    @Test
    fun binderGivesTheNopFactory() {
        val factory = StaticLoggerBinder.SINGLETON.loggerFactory
        assertEquals(StaticLoggerBinder.loggerFactoryClassStr, factory.javaClass.name)
        val logger = factory.getLogger("anything")
        // Different names still give the one shared NOP logger.
        assertSame(logger, factory.getLogger("other"))
        assertEquals("NOP", logger.name)
        assertFalse(logger.isErrorEnabled)
        // Logging on it still returns normally though error is disabled.
        logger.error("dropped {}", 1)
    }
}
