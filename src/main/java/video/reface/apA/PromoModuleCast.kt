package video.reface.apA

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequest
import video.reface.apA.reface.entity.IHomeContent as HomeModule
import video.reface.apA.reface.entity.Promo as HomeModulePromo

object PromoModuleCast : io.reactivex.functions.Consumer<HomeModule> {
    override fun accept(module: HomeModule) {
        // A module that is not a promo fails here with ClassCastException.
        val promo = module as HomeModulePromo
        // The banner image goes to Fresco's disk cache, where the home feed finds it.
        Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(promo.imageUrl), null)
    }
}
