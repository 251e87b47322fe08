package video.reface.apA.reface

import android.util.Base64
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf

/**
 * Session auth built on the device (NewAuthCombiner), sent as headers with the calls that need it.
 */
data class Auth(val id1: String, val id2: String) {
    fun toHeaders(): Headers = headersOf("id1", id1, "id2", id2)

    companion object {
        fun toBase64(data: ByteArray): String = Base64.encodeToString(data, Base64.NO_WRAP)
    }
}
