/*
 * Adapts a lambda into a LiveData Observer that forwards each value.
 */
package video.reface.apA.util

import androidx.lifecycle.Observer

class FunctionObserver<T>(val function: (T?) -> Unit) : Observer<T> {

    override fun onChanged(value: T?) {
        function(value)
    }
}
