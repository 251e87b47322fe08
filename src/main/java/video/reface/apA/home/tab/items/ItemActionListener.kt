/*
 * Callbacks the home tab items raise: clicks on banners, promos, face change and collection
 * entries, and a notice when a collection's loader item is bound.
 */
package video.reface.apA.home.tab.items

import video.reface.apA.home.tab.RunSwapPromoParams
import video.reface.apA.reface.entity.Banner
import video.reface.apA.reface.entity.HomeCollectionItemType
import video.reface.apA.reface.entity.ICollectionItem
import video.reface.apA.reface.entity.Promo

interface ItemActionListener {
    fun onBannerClick(banner: Banner)
    fun onPromoClick(params: RunSwapPromoParams)
    fun onFaceChangeClickListener(promo: Promo)
    /**
     * GifItem and ImageItem pass their Gif or Image here as the ICollectionItem.
     */
    fun onCollectionItemClick(collectionId: Long, collectionTitle: String, item: ICollectionItem)
    fun onCollectionScrolled(collectionId: Long, type: HomeCollectionItemType)
}
