// Stand-in for okio's AsyncTimeout: a watchdog thread calls cancel() when an operation started with
// enter() has not reached exit() within the timeout.
package bytes

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

open class AsyncTimeout : Timeout() {
    private var pending: ScheduledFuture<*>? = null
    private var timedOut = false

    @Synchronized fun enter() {
        val nanos = timeoutNanos()
        if (nanos == 0L) return
        timedOut = false
        pending = watchdog.schedule({ if (fire()) cancel() }, nanos, TimeUnit.NANOSECONDS)
    }

    /** Notes on the watchdog thread, before cancel(), that the timeout fired; false once the operation has exited. */
    @Synchronized private fun fire(): Boolean {
        if (pending == null) return false
        timedOut = true
        return true
    }

    /** Ends the operation; true if the timeout fired first. */
    @Synchronized fun exit(): Boolean {
        val future = pending ?: return false
        pending = null
        future.cancel(false)
        return timedOut
    }

    /** Ends the operation: the timeout's exception (with cause) if it fired, else cause. */
    fun exit(cause: IOException?): IOException? = if (exit()) newTimeoutException(cause) else cause

    /** Runs on the watchdog thread when the timeout fires. */
    protected open fun cancel() {}

    protected open fun newTimeoutException(cause: IOException?): IOException {
        val e = InterruptedIOException("timeout")
        if (cause != null) e.initCause(cause)
        return e
    }

    private companion object {
        val watchdog = Executors.newSingleThreadScheduledExecutor { r -> Thread(r, "Watchdog").apply { isDaemon = true } }
    }
}
