/*
 * Shows one collection as a row holding its own horizontal staggered grid of sub items, nested in
 * an outer Groupie list. The view holder is set up once with a layout manager, spacing, the shared
 * pool and an empty adapter. Each bind pushes subItems into that adapter, then hands the inner
 * list to the ScrollStateHolder to set up and restore scrolling. Diff payloads let growth or
 * visibility changes update only the inner list.
 */
package video.reface.apA.home.tab.items

import android.view.View
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.xwray.groupie.Group
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import kotlinx.android.synthetic.main.item_home_collection.view.*
import video.reface.apA.dpToPx
import video.reface.apA.home.ScrollStateHolder
import video.reface.apA.home.tab.SpacingItemDecoration
import androidx.recyclerview.widget.RecyclerView

abstract class BaseCollectionItem(
    private val collectionId: Long,
    collectionTitle: String,
    private val viewPool: RecyclerView.RecycledViewPool,
    private val subItems: List<Group>,
    private val fixedSize: Boolean,
    private val scrollStateHolder: ScrollStateHolder,
    private val rootVisible: Boolean,
) : Item(), ScrollStateHolder.ScrollStateKeyProvider {

    /**
     * Number of rows in the inner horizontal grid; the spacing decoration also uses it.
     */
    abstract fun spansCount(): Int

    override fun getId() = collectionId

    /**
     * Scroll state is keyed by the id as text, so collection 42 uses "42".
     */
    override fun getScrollStateKey(): String = collectionId.toString()

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        bind(viewHolder)
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            bind(viewHolder)
        } else {
            payloads.forEach { payload ->
                when (payload) {
                    // Both payloads are handled alike: the inner adapter diffs to the current
                    // subItems without rebuilding the row.
                    1, 2 -> {
                        (viewHolder.itemView.itemHomeCollectionRecycler.adapter as GroupAdapter<*>)
                            .update(subItems, true)
                    }
                }
            }
        }
    }

    // Payload 1: root visibility changed, payload 2: more sub items arrived
    override fun getChangePayload(newItem: com.xwray.groupie.Item<*>): Any? {
        (newItem as? CollectionItem)?.let {
            // Only a CollectionItem with the same id gets a payload; anything else returns null,
            // which leads to a full bind. Visibility is checked first, so if it changed and the
            // items also grew, the payload is 1. With the same visibility, 10 old and 20 new sub
            // items give 2, while 20 and 20 give null.
            if (collectionId == it.collectionId) {
                return when {
                    rootVisible != it.rootVisible -> 1
                    subItems.size < it.subItems.size -> 2
                    else -> null
                }
            }
        }
        return null
    }

    override fun createViewHolder(itemView: View): GroupieViewHolder {
        val spacingDecoration = SpacingItemDecoration(
            spansCount(),
            dpToPx(itemView.context, 4),
            0
        )
        // With no animator, inner updates appear without item animations.
        itemView.itemHomeCollectionRecycler.itemAnimator = null
        // Sharing the pool lets collections reuse each other's inner item views.
        itemView.itemHomeCollectionRecycler.setRecycledViewPool(viewPool)
        itemView.itemHomeCollectionRecycler.addItemDecoration(spacingDecoration)
        itemView.itemHomeCollectionRecycler.layoutManager =
            StaggeredGridLayoutManager(spansCount(), StaggeredGridLayoutManager.HORIZONTAL)
        itemView.itemHomeCollectionRecycler.adapter = GroupAdapter<GroupieViewHolder>()

        return super.createViewHolder(itemView).also {
            (itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        }
    }

    /**
     * A holder goes back to the shared pool with its inner list emptied, so the collection it
     * shows next binds every item anew: a loader item asks for its page only when bound.
     */
    override fun unbind(viewHolder: GroupieViewHolder) {
        (viewHolder.itemView.itemHomeCollectionRecycler.adapter as GroupAdapter<*>).update(emptyList(), false)
        super.unbind(viewHolder)
    }

    fun bind(viewHolder: GroupieViewHolder) {
        viewHolder.itemView.run {
            itemHomeCollectionRecycler.setHasFixedSize(fixedSize)
            (itemHomeCollectionRecycler.adapter as GroupAdapter<*>).apply {
                val newItems = subItems
                // The async update computes the diff off the main thread and detects moves.
                updateAsync(newItems, true, null)
            }

            scrollStateHolder.setupRecyclerView(itemHomeCollectionRecycler, this@BaseCollectionItem)
            scrollStateHolder.restoreScrollState(itemHomeCollectionRecycler, this@BaseCollectionItem)
        }
    }
}
