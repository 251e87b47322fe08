package video.reface.apA

class ExperimentPropertySync(private val warmUp: WarmUp) : m0.b.a0.a {

    override fun run() {
        // Each remote-config key starting with "experiment_" becomes a user property of the same
        // name.
        warmUp.refaceApp.config.remoteConfig.b().keys.filter {
            it.startsWith("experiment_")
        }.forEach { key ->
            val value = warmUp.refaceApp.config.remoteConfig.f(key)
            warmUp.refaceApp.analyticsDelegate.defaults.setUserProperty(key, value)
        }
    }
}
