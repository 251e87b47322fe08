package video.reface.apA.analytics

import android.content.Context

/**
 * The app's analytics destinations: one per SDK, the defaults (the engagement tools) and all of them.
 */
class AnalyticsDelegate(context: Context) {
    @JvmField val braze: AnalyticsClient = AnalyticsClient.Braze(context)
    @JvmField val appsflyer: AnalyticsClient = AnalyticsClient.AppsFlyer(context)
    @JvmField val intercom: AnalyticsClient = AnalyticsClient.Intercom()
    @JvmField val defaults: AnalyticsClient = AnalyticsClient.Group(braze, intercom)
    @JvmField val all: AnalyticsClient = AnalyticsClient.Group(braze, intercom, appsflyer)
}
