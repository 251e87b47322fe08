/*
 * Rx function that hands back the given Promo list itself, unchanged and uncopied.
 */
package video.reface.apA

import video.reface.apA.reface.entity.Promo as HomeModulePromo

object PromoListIdentity : io.reactivex.functions.Function<List<HomeModulePromo>, List<HomeModulePromo>> {
    override fun apply(promos: List<HomeModulePromo>): List<HomeModulePromo> = promos
}
