/*
 * Checks that a SegmentedByteString built over several arrays behaves in every respect like a
 * ByteString of the joined bytes, including when written into a Buffer, and that
 * SocketAsyncTimeout closes its socket when its timeout runs out and reports the timeout on exit.
 */
package bytes

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BytesTest {

    @Test
    fun segmentedStringActsAsTheBytesItHolds() {
        val text = "Hello, World!"
        // "Hel" from 2 in its array, "lo, W" from 0, "orld!" from 1
        val segmented = SegmentedByteString(
            arrayOf("xxHel".toByteArray(), "lo, W".toByteArray(), "-orld!yy".toByteArray()), intArrayOf(3, 8, 13, 2, 0, 1))
        val plain = ByteString(text.toByteArray())

        assertEquals(13, segmented.size)
        assertEquals(text, String(ByteArray(13) { segmented.getByte(it) }))
        assertEquals(text, segmented.utf8())
        assertArrayEquals(text.toByteArray(), segmented.toByteArray())
        assertEquals(plain, segmented)
        // Equality holds both ways, and the hash equals the plain string's.
        assertEquals(segmented, plain)
        assertNotEquals(ByteString("Hello, World?".toByteArray()), segmented)
        assertEquals(plain.hashCode(), segmented.hashCode())
        assertEquals(plain.base64(), segmented.base64())
        assertEquals(plain.digest("SHA-256"), segmented.digest("SHA-256"))
        assertEquals(ByteString("hello, world!".toByteArray()), segmented.toAsciiLowercase())

        // slices across segments
        assertTrue(segmented.rangeEquals(2, "llo, Wo".toByteArray(), 0, 7))
        assertFalse(segmented.rangeEquals(2, "llo, WO".toByteArray(), 0, 7))
        // Offset 10 plus 4 bytes runs past the 13 bytes held, so the range does not match.
        assertFalse(segmented.rangeEquals(10, "ld!?".toByteArray(), 0, 4))
        // Offset 1 in the other string skips its leading x.
        assertTrue(segmented.rangeEquals(7, ByteString("xWorld".toByteArray()), 1, 5))

        val buffer = Buffer()
        plain.write(buffer, 0, 2)
        // Two bytes of plain then nine of segmented, starting at 2, give 11 bytes: "He" and "llo,
        // Worl".
        segmented.write(buffer, 2, 9)
        assertEquals(11L, buffer.size)
        val read = StringBuilder()
        var s = buffer.head!!
        // The buffer's segments form a ring, so the walk stops on coming back to head.
        do {
            read.append(String(s.data, s.pos, s.limit - s.pos))
            s = s.next!!
        } while (s !== buffer.head)
        assertEquals("Hello, Worl", read.toString())
    }

    @Test
    fun socketTimeoutClosesItsSocketWhenItFires() {
        // Port 0 picks any free port on the loopback address.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            Socket(server.inetAddress, server.localPort).use { socket ->
                val timeout = SocketAsyncTimeout(socket)
                timeout.timeout(10, TimeUnit.SECONDS)
                timeout.enter()
                // The 10 s limit is not reached, so exit reports no timeout and the socket stays
                // open.
                assertNull(timeout.exit(null))
                assertFalse(socket.isClosed)

                timeout.timeout(50, TimeUnit.MILLISECONDS)
                timeout.enter()
                val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5)
                // Polls for up to 5 s for the 50 ms timeout to close the socket.
                while (!socket.isClosed && System.nanoTime() < deadline) Thread.sleep(10)
                assertTrue(socket.isClosed)
                // Exit after the timeout fired returns a SocketTimeoutException.
                assertTrue(timeout.exit(null) is SocketTimeoutException)
            }
        }
    }
}
