/*
 * Ties an AsyncTimeout to a socket: cancel closes the socket, and newTimeoutException returns a
 * SocketTimeoutException that carries the given cause when there is one.
 */
package bytes

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

class SocketAsyncTimeout(val socket: Socket) : AsyncTimeout() {
    override fun newTimeoutException(cause: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (cause != null) {
            ioe.initCause(cause)
        }
        return ioe
    }

    /**
     * Exceptions from close are only logged; an AssertionError is logged when
     * isAndroidGetsocknameError matches it and is rethrown otherwise.
     */
    override fun cancel() = try {
        socket.close()
    } catch (e: Exception) {
        logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
    } catch (e: AssertionError) {
        when {
            e.isAndroidGetsocknameError() ->
                logger.log(Level.WARNING, "Failed to close timed out socket $socket", e)
            else -> throw e
        }
    }
}
