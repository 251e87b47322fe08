/*
 * Saves a RecyclerView's scroll position into a ScrollStateHolder, under the key from the
 * provider. A horizontal scroll marks the key, and when scrolling settles, the layout manager's
 * state is stored once for it.
 */
package video.reface.apA.home

import androidx.recyclerview.widget.RecyclerView

class ScrollStateListener constructor(
    private val holder: ScrollStateHolder,
    private val scrollKeyProvider: ScrollStateHolder.ScrollStateKeyProvider
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        super.onScrollStateChanged(rv, newState)
        // Saving waits for the idle state, so only the settled position is kept.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return

        val key = scrollKeyProvider.getScrollStateKey()

        if (key != null && holder.scrolledKeys.contains(key)) {
            val manager = rv.layoutManager

            if (manager != null) {
                val scrollState = manager.onSaveInstanceState()

                if (scrollState != null) {
                    holder.scrollStates[key] = scrollState
                }

                holder.scrolledKeys.remove(key)
            }
        }
    }

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(rv, dx, dy)
        val key = scrollKeyProvider.getScrollStateKey()

        // Only horizontal movement marks a key, so vertical scrolling alone never causes a save.
        if (key != null && dx != 0) {
            holder.scrolledKeys.add(key)
        }
    }
}
