/*
 * Shows one HomeTabFragment per HomeTab in a ViewPager2, using each tab's id as its item id. New
 * tab lists go through DiffUtil, so tabs that are kept also keep their fragments.
 */
package video.reface.apA.home

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import video.reface.apA.home.tab.HomeTabFragment
import video.reface.apA.reface.entity.HomeTab

class HomeTabsAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    var list = emptyList<HomeTab>()

    override fun getItemCount() = list.size

    /**
     * This must agree with getItemId, because the adapter uses it to decide which fragments, kept
     * by id, still belong to the list.
     */
    override fun containsItem(itemId: Long) =
        list.any { it.id == itemId }

    override fun getItemId(position: Int) =
        list[position].id

    override fun createFragment(position: Int): Fragment {
        val tab = list[position]

        return HomeTabFragment().apply {
            // The fragment gets its tab and the position the tab had when the fragment was
            // created.
            arguments = bundleOf(
                "position" to position,
                "tab" to tab
            )
        }
    }

    fun diffAndUpdate(newList: List<HomeTab>) {
        // The diff reads the old list, so it is computed before list is replaced, and updates are
        // sent after, so they see the new size. For old [A,B] and new [B,C], A is removed, C is
        // inserted and B is kept.
        val diff = DiffUtil.calculateDiff(Callback(list, newList))
        list = newList
        diff.dispatchUpdatesTo(this)
    }

    class Callback constructor(
        val oldList: List<HomeTab>,
        val newList: List<HomeTab>
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition].id == newList[newItemPosition].id

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            oldList[oldItemPosition] == newList[newItemPosition]
    }
}
