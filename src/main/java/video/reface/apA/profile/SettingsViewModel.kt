package video.reface.apA.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import io.reactivex.BackpressureStrategy
import video.reface.apA.R
import video.reface.apA.refaceApp
import video.reface.apA.util.LiveResult

class SettingsViewModel(application: Application): AndroidViewModel(application) {
    companion object {
        const val INITIAL_INDEX = 0
        private val TAG = SettingsViewModel::class.java.simpleName
    }

    /**
     * Set to Failure by SettingsEraseDataErrorHandler when erasing fails.
     */
    val erased = MutableLiveData<LiveResult<Boolean>>()

    val purchased: LiveData<Boolean> by lazy {
        // Follows the billing purchase state while it has active observers. BUFFER keeps every
        // emitted value.
        LiveDataReactiveStreams.fromPublisher(
            refaceApp().billing.broPurchasedRx
                .toFlowable(BackpressureStrategy.BUFFER)
        )
    }

    val hasDebugSetting = refaceApp().resources.getBoolean(R.bool.has_debug_setting)
}
