/*
 * Turns process-wide start and stop events into a boolean stream, true on entering the foreground
 * and false on leaving it.
 */
package video.reface.apA.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class AppLifecycleRx : LifecycleObserver {

    /**
     * Replays the latest state to each new subscriber; before the first start or stop event it
     * holds no value, so subscribers receive nothing until then.
     */
    private val foregroundSubject = BehaviorSubject.create<Boolean>()

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    fun appForegroundState(): Observable<Boolean> {
        return foregroundSubject
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        foregroundSubject.onNext(false)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        foregroundSubject.onNext(true)
    }
}
