/*
 * Defines an analytics destination with one subclass per SDK, plus Group, which fans each call out
 * to several destinations. Callers pass an event name with a property map, or an IEventData turned
 * into one by toMap. Each SDK subclass drops null-valued properties before handing the map to its
 * SDK. Every method returns the client itself through apply, so calls can be chained.
 */
package video.reface.apA.analytics

import android.content.Context
import com.appboy.Appboy
import com.appboy.models.outgoing.AppboyProperties
import com.appsflyer.AppsFlyerLib
import io.intercom.android.sdk.UserAttributes
import org.json.JSONObject
import video.reface.apA.analytics.data.IEventData

/**
 * One analytics destination. Events carry only non-null properties.
 */
abstract class AnalyticsClient {

    abstract fun logEvent(name: String, params: Map<String, Any?>): AnalyticsClient

    /**
     * Converts the data with toMap and delegates to the map form, so subclasses implement only
     * that one.
     */
    fun logEvent(name: String, data: IEventData): AnalyticsClient = logEvent(name, data.toMap())

    abstract fun setUserProperty(name: String, value: Any): AnalyticsClient

    class AppsFlyer(private val context: Context) : AnalyticsClient() {
        override fun logEvent(name: String, params: Map<String, Any?>) = apply {
            // For example, mapOf("a" to 1, "b" to null) reaches the SDK as {a=1}.
            AppsFlyerLib.getInstance().trackEvent(context, name, params.filterValues { it != null })
        }

        override fun setUserProperty(name: String, value: Any) = apply {
            // Each call sends a one-entry map as additional data.
            AppsFlyerLib.getInstance().setAdditionalData(hashMapOf(name to value))
        }
    }

    class Braze(private val context: Context) : AnalyticsClient() {
        override fun logEvent(name: String, params: Map<String, Any?>) = apply {
            Appboy.getInstance(context).logCustomEvent(name, AppboyProperties(JSONObject(params.filterValues { it != null })))
        }

        override fun setUserProperty(name: String, value: Any) = apply {
            // The value is sent as its string form. With no current user, the safe call does
            // nothing.
            Appboy.getInstance(context).currentUser?.setCustomUserAttribute(name, value.toString())
        }
    }

    class Intercom : AnalyticsClient() {
        override fun logEvent(name: String, params: Map<String, Any?>) = apply {
            io.intercom.android.sdk.Intercom.client().logEvent(name, params.filterValues { it != null })
        }

        override fun setUserProperty(name: String, value: Any) = apply {
            // Sends a user update that carries a single custom attribute.
            io.intercom.android.sdk.Intercom.client()
                .updateUser(UserAttributes.Builder().withCustomAttribute(name, value).build())
        }
    }

    /** Sends each event and property to every client it holds. */
    class Group(private vararg val clients: AnalyticsClient) : AnalyticsClient() {
        override fun logEvent(name: String, params: Map<String, Any?>) = apply {
            // The map is forwarded unchanged, in client order. Null filtering happens inside each
            // client.
            clients.forEach { it.logEvent(name, params) }
        }

        override fun setUserProperty(name: String, value: Any) = apply {
            clients.forEach { it.setUserProperty(name, value) }
        }
    }
}
