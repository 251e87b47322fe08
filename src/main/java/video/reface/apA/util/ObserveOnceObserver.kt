package video.reface.apA.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Passes on only the first value it sees.
 */
class ObserveOnceObserver(
    private val liveData: LiveData<*>,
    private val observer: Observer<*>
) : Observer<Any> {
    @Suppress("unchecked_cast")
    override fun onChanged(t: Any?) {
        (observer as Observer<Any?>).onChanged(t)
        // Removes itself after that call.
        liveData.removeObserver(this)
    }
}
