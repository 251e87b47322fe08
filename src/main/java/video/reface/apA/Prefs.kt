/*
 * Wraps one private SharedPreferences file with typed accessors for face selection, swap counts,
 * first-run, watermark and dialog flags, plus a stream of changed keys. Setters write with
 * apply(), so reads through this instance see new values at once while the disk write may lag.
 */
package video.reface.apA

import android.content.Context
import android.content.SharedPreferences
import io.reactivex.Observable

class Prefs(context: Context) {

    val prefs: SharedPreferences =
        context.getSharedPreferences("video.reface.apA.prefs", Context.MODE_PRIVATE)

    /**
     * Each subscription registers its own listener and unregisters it when disposed, so several
     * subscribers can watch the same file independently.
     */
    fun changes(): Observable<String> {
        return Observable.create<String> { emitter ->
            val listener =
                SharedPreferences.OnSharedPreferenceChangeListener { _, key -> emitter.onNext(key) }
            prefs.registerOnSharedPreferenceChangeListener(listener)
            emitter.setCancellable { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }
    }

    var selectedFaceId: String
        get() = prefs.getString(KEY_SELECTED_FACE_ID, "")!!
        set(faceId) {
            prefs.edit().putString(KEY_SELECTED_FACE_ID, faceId).apply()
        }

    fun getInstanceId(): String? {
        // Null when no instance id has been stored.
        return prefs.getString(KEY_INSTANCE_ID, null)
    }

    var promoAndGifSwapsCount: Int
        get() = prefs.getInt(KEY_PROMO_AND_GIF_SWAPS_COUNT, 0)
        set(promoAndGifSwapsCount) {
            prefs.edit().putInt(KEY_PROMO_AND_GIF_SWAPS_COUNT, promoAndGifSwapsCount).apply()
        }

    var isFirstAppRun: Boolean
        get() = prefs.getBoolean(KEY_IS_FIRST_APP_RUN, true)
        set(isFirstAppRun) {
            prefs.edit().putBoolean(KEY_IS_FIRST_APP_RUN, isFirstAppRun).apply()
        }

    /**
     * Reads the same key as isFirstAppRun, so onboarding shows until that flag is set to false.
     */
    val shouldShowOnboarding: Boolean
        get() = prefs.getBoolean(KEY_IS_FIRST_APP_RUN, true)

    val shouldShowWatermark: Boolean
        get() = prefs.getBoolean(KEY_SHOW_WATERMARK, false)

    val blockerDialogShown: Boolean
        get() = prefs.getBoolean(KEY_BLOCKER_DIALOG_SHOWN, false)

    companion object {
        private const val KEY_SELECTED_FACE_ID = "selected_face_id"
        private const val KEY_INSTANCE_ID = "instance_id"
        private const val KEY_IS_FIRST_APP_RUN = "is_first_app_run"
        private const val KEY_PROMO_AND_GIF_SWAPS_COUNT = "promo_and_gif_swaps_count"
        private const val KEY_BLOCKER_DIALOG_SHOWN = "blocker_dialog_shown"
        private const val KEY_SHOW_WATERMARK = "show_watermark"
    }
}
