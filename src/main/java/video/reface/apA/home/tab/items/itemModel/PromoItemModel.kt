/*
 * Pairs a Face with a Promo as one home list model; two models are equal only when both their face
 * and their promo are equal.
 */
package video.reface.apA.home.tab.items.itemModel

import video.reface.apA.data.Face
import video.reface.apA.reface.entity.Promo

class PromoItemModel(
    val face: Face,
    val promo: Promo
) : IItemModel {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PromoItemModel) return false

        if (face != other.face) return false
        if (promo != other.promo) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash mixes face and promo with the 31 multiplier, consistent with equals.
        var result = face.hashCode()
        result = 31 * result + promo.hashCode()
        return result
    }

    override fun toString(): String {
        return "PromoItemModel(face=$face, promo=$promo)"
    }


}
