/*
 * Ties a face to a promo, with model, watermark and response identifier.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class PromoRequest(
        val face_id: String,
        val promo_id: Long,
        val has_watermark: Boolean,
        val model_id: String,
        val response_identifier: String
    )
