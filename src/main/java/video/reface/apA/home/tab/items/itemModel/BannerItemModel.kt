/*
 * Wraps one Banner as a home list model; equality and hash delegate entirely to the banner, so
 * wrappers of equal banners compare equal.
 */
package video.reface.apA.home.tab.items.itemModel

import video.reface.apA.reface.entity.Banner

class BannerItemModel(
    val banner: Banner
) : IItemModel {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BannerItemModel) return false

        if (banner != other.banner) return false

        return true
    }

    override fun hashCode(): Int {
        return banner.hashCode()
    }

    override fun toString(): String {
        return "BannerItemModel(banner=$banner)"
    }
}
