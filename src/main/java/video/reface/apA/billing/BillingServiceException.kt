/*
 * Turns a non-OK BillingResult into an exception that carries its code and debug message.
 */
package video.reface.apA.billing

import com.android.billingclient.api.BillingResult

import video.reface.apA.toNiceString

class BillingServiceException(response: BillingResult) :
    Exception("error ${response.responseCode.toNiceString()} (${response.responseCode}) ${response.debugMessage}")
