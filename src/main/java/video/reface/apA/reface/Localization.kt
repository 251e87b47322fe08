package video.reface.apA.reface

import androidx.annotation.Keep

/** country is an ISO country code, "zz" or null when unknown. */
@Keep
data class Localization(val country: String?)
