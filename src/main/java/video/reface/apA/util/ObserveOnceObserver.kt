/*
 * Passes one value to the wrapped observer, then removes itself from the LiveData so later values
 * are ignored.
 */
package video.reface.apA.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class ObserveOnceObserver(
    private val liveData: LiveData<*>,
    private val observer: Observer<*>
) : Observer<Any> {
    @Suppress("unchecked_cast")
    override fun onChanged(value: Any?) {
        (observer as Observer<Any?>).onChanged(value)
        liveData.removeObserver(this)
    }
}
