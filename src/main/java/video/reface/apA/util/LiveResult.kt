/*
 * Loading, success with a value, or failure with an optional cause.
 */
package video.reface.apA.util

sealed class LiveResult<T> {
    class Success<T>(val value: T) : LiveResult<T>()
    class Loading<T> : LiveResult<T>()
    class Failure<T>(val exception: Throwable? = null) : LiveResult<T>()
}
