package video.reface.apA.reface

import androidx.annotation.Keep

/** start and end are in seconds. */
@Keep
data class AddVideoRequest(val video_path: String, val start: Float, val end: Float, val mute: Boolean)
