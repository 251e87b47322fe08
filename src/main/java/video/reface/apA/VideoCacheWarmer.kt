/*
 * Passes three video urls read from remote config, for the buy, add-gif and onboarding screens, to
 * WarmUp.cacheUrl with the app's HTTP cache.
 */
package video.reface.apA

class VideoCacheWarmer(private val warmUp: WarmUp) : io.reactivex.functions.Action {
    override fun run() {
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.getString("buy_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.getString("android_add_gif_screen_video"))
        warmUp.cacheUrl(warmUp.refaceApp.httpCache, warmUp.refaceApp.config.remoteConfig.getString("android_onboarding_video"))
    }
}
