/*
 * Request and response bodies for registering the app instance; @Keep holds their field names
 * through shrinking.
 */
package video.reface.apA.reface

import androidx.annotation.Keep

@Keep
data class UserInstanceRegistrationRequest(
    val package_name: String,
    val purchases: List<Any>,
    val appsflyer_id: String,
    val instance_id: String,
    val intercom_id: String,
    val gaid: String
)

@Keep
data class UserInstanceRegistrationRequestPurchase(val package_name: String, val sku: String, val purchase_token: String)

/**
 * customer_user_id may be null.
 */
@Keep
data class UserInstanceRegistrationResponse(val customer_user_id: String?)
