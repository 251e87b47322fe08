/*
 * Gives view models one CompositeDisposable, which onCleared clears, disposing every Rx
 * subscription added to it.
 */
package video.reface.apA

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    val disposables = CompositeDisposable()

    public override fun onCleared() {
        disposables.clear()
    }
}
