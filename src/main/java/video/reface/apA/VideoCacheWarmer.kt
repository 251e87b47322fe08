package video.reface.apA

class VideoCacheWarmer(private val warmUp: WarmUp) : m0.b.a0.a {
    /**
     * Warms the videos named by these three remote-config keys, in this order.
     */
    override fun run() {
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.f("buy_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.f("android_add_gif_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.f("android_onboarding_video"))
    }
}
