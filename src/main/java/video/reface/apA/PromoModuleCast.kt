package video.reface.apA

import video.reface.apA.reface.entity.IHomeContent as HomeModule
import video.reface.apA.reface.entity.Promo as HomeModulePromo

object PromoModuleCast : io.reactivex.functions.Consumer<HomeModule> {
    override fun accept(module: HomeModule) {
        // A module that is not a promo fails here with ClassCastException.
        module as HomeModulePromo
        // Always throws; no promo is prefetched
        throw NullPointerException()
    }
}
