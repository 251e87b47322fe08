/*
 * Copies each remote config entry whose key starts with "experiment_" to an analytics user
 * property with the same key and value.
 */
package video.reface.apA

class ExperimentPropertySync(private val warmUp: WarmUp) : io.reactivex.functions.Action {

    override fun run() {
        warmUp.refaceApp.config.remoteConfig.all.keys.filter {
            it.startsWith("experiment_")
        }.forEach { key ->
            val value = warmUp.refaceApp.config.remoteConfig.getString(key)
            warmUp.refaceApp.analyticsDelegate.defaults.setUserProperty(key, value)
        }
    }
}
