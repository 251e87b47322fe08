/*
 * Declares a byte destination that takes a byte count from a Buffer, can be flushed and closed,
 * and reports its timeout.
 */
package bytes

import java.io.Closeable
import java.io.Flushable
import java.io.IOException

interface Sink : Closeable, Flushable {
    @Throws(IOException::class)
    fun write(source: Buffer, byteCount: Long)

    @Throws(IOException::class)
    override fun flush()

    /** Returns the timeout for this sink.  */
    fun timeout(): Timeout

    @Throws(IOException::class)
    override fun close()
}
