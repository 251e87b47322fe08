package video.reface.apA

import android.content.Context

import java.util.UUID

class InstanceId(
    val context: Context,
    val prefs: Prefs
) {

    // Worked out once per process, so every read in a session gives the same id
    val id: String by lazy {
            val backup = context.getSharedPreferences(
                "${BuildConfig.APPLICATION_ID}.backup", Context.MODE_PRIVATE)


            val stored = prefs.getInstanceId()
            // A new random UUID replaces the stored id when none exists or when needNewID holds.
            if (needNewID || stored == null) {
                prefs.prefs.edit()
                    .putString("instance_id", UUID.randomUUID().toString())
                    .apply()
            }

            // Each start also copies the current id into the backup preferences file.
            backup.edit().putString("instance_id", prefs.getInstanceId()!!).apply()

            prefs.getInstanceId()!!
        }

    private val needNewID
        get() = prefs.promoAndGifSwapsCount.let {
            // This is true for counts 8, 16, 24, 32 and 48, and false for 0, 40 and 80, since
            // those are also multiples of 10.
            it % 8 == 0 && it % 10 != 0
        }
}
