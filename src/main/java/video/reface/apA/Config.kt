/*
 * Wraps Firebase Remote Config. The init block sets a minimum fetch interval, registers every
 * default as a string and starts fetchAndActivate, and the fetched subject completes once that
 * task finishes. Getters read the remote config singleton on each access. The JSON-valued ones
 * parse with the shared Gson, and when parsing throws they report the error and return a companion
 * default. adsFreeRefacesCount and showPreAdPopup return fixed values without consulting remote
 * config.
 */
package video.reface.apA

import android.content.Context

import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson

import io.reactivex.subjects.CompletableSubject

class Config(context: Context) {

    /**
     * getInstance returns the same default instance that init configures, so the getters read the
     * settings, defaults and activated values set up there.
     */
    val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * Reports through sentryError with the class's simple name as tag and does not rethrow, so
     * callers go on to return their fallback.
     */
    fun cannotParseError(e: Throwable, key: String) {
        val message = "cannot parse remote config parameter $key"
        val logTag = Config::class.java.simpleName
        sentryError(logTag, message, e)
    }

    val adsFreeRefacesCount: Long
        get() = 0xFF00

    val showPreAdPopup: Boolean
        get() = false

    /**
     * The double is truncated, so a remote value of 15.9 gives 15.
     */
    val gifMaxDuration: Int
        get() {
            return remoteConfig.getDouble("android_max_gif_duration").toInt()
        }

    val faceVersions: FaceVersions
        get() {
            val key = "android_face_versions"
            val json = remoteConfig.getString(key)
            // A parse failure is reported, as for swapModelVersion, and falls back to
            // defaultFaceVersions.
            return try {
                val versions: FaceVersions = gson.fromJson(json, FaceVersions::class.java)
                versions
            } catch (e: Throwable) {
                cannotParseError(e, key)
                defaultFaceVersions
            }
        }

    /** The gif swapped with the user's face on the onboarding paywall. */
    val onboardingGif: StandaloneGif
        get() {
            val key = "onboarding_screen_gif"
            return try {
                gson.fromJson(remoteConfig.getString(key), StandaloneGif::class.java)
            } catch (e: Throwable) {
                cannotParseError(e, key)
                defaultOnboardingGif
            }
        }

    val swapModelVersion: ModelVersions
        get() {
            val key = "android_swap_model_version"
            val json = remoteConfig.getString(key)
            return try {
                val versions: ModelVersions = gson.fromJson(json, ModelVersions::class.java)
                versions
            } catch (e: Throwable) {
                cannotParseError(e, key)
                defaultModelVersions
            }
        }

    /**
     * Only onComplete is called on it, from the fetchAndActivate listener, which runs whether the
     * task succeeded or failed.
     */
    val fetched: CompletableSubject = CompletableSubject.create()

    // default values:

    val defaults = mapOf(
        "swap_ads_interval" to 1.toLong(),
        "android_ads_free_refaces_count" to 1.toLong(),
        "show_pre_ad_popup" to true,

        "android_technical_problems" to false,
        "android_technical_problems_message" to context.resources.getString(
            R.string.home_technical_problems_message),

        "buy_screen_video" to "https://media.example/videos/data/inputs/bro-paw.mp4",
        "buy_screen_title" to context.resources.getString(R.string.buy_pro_features),
        "buy_screen_save_percents_title" to context.resources.getString(R.string.buy_save_50),
        "buy_screen_bro_button" to context.resources.getString(R.string.buy_subscribe_now),
        "android_buy_screen_type" to "monthly_annual",

        "android_add_gif_screen_video" to "https://media.example/videos/data/inputs/Background.mp4",

        "android_onboarding_video" to "https://media.example/subs/inside_selfie_vid(lo).mp4",

        "onboarding_screen_gif" to gson.toJson(defaultOnboardingGif),
        "android_face_versions" to gson.toJson(defaultFaceVersions),
        "android_use_async_swaps" to true,
        "android_max_gif_size" to 640,
        "android_max_gif_duration" to 15,
        "android_swap_model_version" to gson.toJson(defaultModelVersions),
    )

    init {
        val firebaseConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        val cacheDuration = if(BuildConfig.BUILD_TYPE == "release") {
            3600 // one hour in release builds
        } else {
            10 // ten seconds in other builds
        }
        val settings = FirebaseRemoteConfigSettings.Builder()
            .also {
                it.setMinimumFetchIntervalInSeconds(cacheDuration.toLong())
            }.build()
        firebaseConfig.setConfigSettingsAsync(settings)

        // Each default becomes a string: a ByteArray through String(bytes), anything else through
        // toString, so 640 becomes "640" and true becomes "true".
        val initDefaults: MutableMap<String, Any> = HashMap()
        for (entry in defaults.entries) {
            val value: Any = entry.value
            initDefaults[entry.key] = if (value is ByteArray) {
                String(value)
            } else {
                value.toString()
            }
        }

        // Neither setConfigSettingsAsync nor setDefaultsAsync is awaited before fetchAndActivate
        // starts.
        firebaseConfig.setDefaultsAsync(initDefaults)

        firebaseConfig.fetchAndActivate().addOnCompleteListener(OnCompleteListener<Boolean> {
            fetched.onComplete()
        })
    }

    /**
     * The defaults map reads gson and the default objects while a Config is being built, so they
     * must exist before any instance.
     */
    companion object {
        val gson = Gson()
        val defaultOnboardingGif = StandaloneGif(
            "09b85df5-98d9-45e2-b4f3-f2a60a5e56d1",
            "6ba3b6b4-161d-4161-bb86-6e7c84c1bb3f"
        )
        val defaultFaceVersions = FaceVersions(
            "v2", "v2", "v2"
        )
        val defaultModelVersions = ModelVersions(null, null)

        val defaultMemeParams = MemeParams(
            "Create Text", "Edit Text",
            true
        )
    }
}
