package s0.b

import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import s0.b.f.a as EventRecordingLogger
import s0.b.f.d as LoggingEvent
import s0.b.g.e as SubstituteLogger
import s0.b.g.f as SubstituteLoggerFactory
import s0.b.h.a as StaticLoggerBinder

class LoggersTest {

    @Test
    fun substituteLoggerRecordsUntilItHasADelegate() {
        val factory = SubstituteLoggerFactory()
        val logger = factory.getLogger("app") as SubstituteLogger
        assertSame(logger, factory.getLogger("app"))
        logger.warn("a {}", 1)
        // a Throwable in the last place is no argument
        logger.error("b {} {}", "x", IllegalStateException())
        logger.info("c")
        assertEquals(listOf(listOf(1), listOf("x"), null), factory.c.map { it.b?.toList() })
        assertTrue(factory.c.all { it.a === logger })

        val delegated = LinkedBlockingQueue<LoggingEvent>()
        logger.b_4 = EventRecordingLogger(SubstituteLogger("delegate", delegated, false), delegated)
        logger.debug("d {}", 2)
        assertEquals(3, factory.c.size)
        assertEquals(listOf(listOf(2)), delegated.map { it.b?.toList() })

        // once the real binding is in, new loggers drop what they get until they have a delegate
        factory.a = true
        factory.getLogger("late").warn("lost {}", 3)
        assertEquals(3, factory.c.size)
    }

    @Test
    fun binderGivesTheNopFactory() {
        val factory = StaticLoggerBinder.b.a
        assertEquals(StaticLoggerBinder.d, factory.javaClass.name)
        val logger = factory.getLogger("anything")
        assertSame(logger, factory.getLogger("other"))
        assertEquals("NOP", logger.name)
        assertFalse(logger.isErrorEnabled)
        logger.error("dropped {}", 1)
    }
}
