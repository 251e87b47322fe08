/*
 * A concrete two-row collection row that uses the home collection layout.
 */
package video.reface.apA.home.tab.items

import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.Group
import video.reface.apA.R
import video.reface.apA.home.ScrollStateHolder

/**
 * As a data class, its equality covers every constructor value, including the view pool and the
 * scroll holder.
 */
data class CollectionItem(
    val collectionId: Long,
    val collectionTitle: String,
    val viewPool: RecyclerView.RecycledViewPool,
    val subItems: List<Group>,
    val fixedSize: Boolean,
    val scrollStateHolder: ScrollStateHolder,
    val rootVisible: Boolean,
) : BaseCollectionItem(
    collectionId,
    collectionTitle,
    viewPool,
    subItems,
    fixedSize,
    scrollStateHolder,
    rootVisible
) {
    override fun getLayout() = R.layout.item_home_collection

    /**
     * Gives the inner horizontal grid two rows.
     */
    override fun spansCount() = 2
}
