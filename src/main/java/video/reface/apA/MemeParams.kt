/*
 * Gson-deserialized meme settings; @Keep stops shrinking from breaking the reflection that fills
 * these fields.
 */
package video.reface.apA

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class MemeParams(
    @SerializedName("add_text") val addText: String,
    @SerializedName("edit_text") val editText: String,
    @SerializedName("enabled") val enabled: Boolean
)
