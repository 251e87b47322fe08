/*
 * A collection row that passes all its properties to BaseCollectionItem and sets only its layout,
 * item_home_row, and a spans count of 1.
 */
package video.reface.apA.home.tab.items

import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.Group
import video.reface.apA.R
import video.reface.apA.home.ScrollStateHolder

data class RowItem(
    val collectionId: Long,
    val collectionTitle: String,
    val viewPool: RecyclerView.RecycledViewPool,
    val subItems: List<Group>,
    val fixedSize: Boolean,
    val scrollStateHolder: ScrollStateHolder,
    val rootVisible: Boolean
) : BaseCollectionItem(collectionId, collectionTitle, viewPool, subItems, fixedSize, scrollStateHolder, rootVisible) {

    override fun getLayout() = R.layout.item_home_row

    /**
     * Returns a fixed count of 1 for BaseCollectionItem to use.
     */
    override fun spansCount() = 1
}
