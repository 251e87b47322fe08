package video.reface.apA

import android.content.Context

import java.util.UUID

class InstanceId(
    val context: Context,
    val prefs: Prefs
) {

    // A new lazy is built on every access, so the id is re-evaluated each time
    val id: String
        get() = lazy {
            val backup = context.getSharedPreferences(
                "${BuildConfig.APPLICATION_ID}.backup", Context.MODE_PRIVATE)


            val stored = prefs.getInstanceId()
            // A new random UUID replaces the stored id when none exists or when needNewID holds.
            if (needNewID || stored == null) {
                prefs.prefs.edit()
                    .putString("instance_id", UUID.randomUUID().toString())
                    .apply()
            }

            // Every access also copies the current id into the backup preferences file.
            backup.edit().putString("instance_id", prefs.getInstanceId()!!).apply()

            prefs.getInstanceId()!!
        }.value

    private val needNewID
        get() = prefs.getPromoAndGifSwapsCount().let {
            // This is true for counts 8, 16, 24, 32 and 48, and false for 0, 40 and 80, since
            // those are also multiples of 10.
            it % 8 == 0 && it % 10 != 0
        }
}
