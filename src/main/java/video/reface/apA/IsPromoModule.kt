/*
 * Rx filter passing only home content items that are Promo instances, here aliased
 * HomeModulePromo.
 */
package video.reface.apA

import video.reface.apA.reface.entity.IHomeContent as HomeModule
import video.reface.apA.reface.entity.Promo as HomeModulePromo

object IsPromoModule : io.reactivex.functions.Predicate<HomeModule> {
    override fun test(module: HomeModule): Boolean = module is HomeModulePromo
}
