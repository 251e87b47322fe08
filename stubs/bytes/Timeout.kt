// Stand-in for okio's Timeout: how long an operation may take (0 for no limit).
package bytes

import java.util.concurrent.TimeUnit

open class Timeout {
    private var timeoutNanos = 0L

    open fun timeout(timeout: Long, unit: TimeUnit): Timeout {
        require(timeout >= 0) { "timeout < 0: $timeout" }
        timeoutNanos = unit.toNanos(timeout)
        return this
    }

    open fun timeoutNanos(): Long = timeoutNanos
}
