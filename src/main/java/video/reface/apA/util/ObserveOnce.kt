package video.reface.apA.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Hands only the next value to the observer, then stops observing (ObserveOnceObserver). */
fun <T : Any> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: Observer<in T>) {
    observe(owner, ObserveOnceObserver(this, observer))
}
