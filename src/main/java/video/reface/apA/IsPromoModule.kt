package video.reface.apA

import video.reface.apA.reface.HomeModule
import video.reface.apA.reface.HomeModulePromo

object IsPromoModule : m0.b.a0.j<HomeModule> {
    /**
     * Passes only HomeModulePromo instances; every other HomeModule is rejected.
     */
    override fun test(module: HomeModule): Boolean = module is HomeModulePromo
}
