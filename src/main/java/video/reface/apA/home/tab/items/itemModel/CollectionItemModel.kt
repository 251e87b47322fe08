/*
 * Holds one home list collection with its id and current page as a list model whose equality
 * covers all three fields.
 */
package video.reface.apA.home.tab.items.itemModel

import video.reface.apA.reface.entity.HomeCollection

class CollectionItemModel(
    val id: Long,
    val currentPage: Int,
    val collection: HomeCollection
) : IItemModel {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CollectionItemModel) return false

        if (id != other.id) return false
        if (currentPage != other.currentPage) return false
        if (collection != other.collection) return false

        return true
    }

    /**
     * Fields are combined with the 31-multiplier scheme, matching equals so equal models hash
     * alike; a different currentPage alone makes two models unequal.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + currentPage
        result = 31 * result + collection.hashCode()
        return result
    }

    override fun toString(): String {
        return "CollectionItemModel(id=$id, currentPage=$currentPage, collection=$collection)"
    }


}
