package video.reface.apA

import video.reface.apA.reface.HomeModule
import video.reface.apA.reface.HomeModulePromo

object IsPromoModule : io.reactivex.functions.Predicate<HomeModule> {
    /**
     * Passes only HomeModulePromo instances; every other HomeModule is rejected.
     */
    override fun test(module: HomeModule): Boolean = module is HomeModulePromo
}
