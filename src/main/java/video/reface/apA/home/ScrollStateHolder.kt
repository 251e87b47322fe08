package video.reface.apA.home

import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import java.util.HashMap
import java.util.LinkedHashSet

class ScrollStateHolder(
    savedState: Bundle? = null
) {

    /**
     * Saved layout state per scroll key.
     */
    val scrollStates: HashMap<String, Parcelable> = HashMap()
    /**
     * Keys scrolled since their state was last saved.
     */
    val scrolledKeys: MutableSet<String> = LinkedHashSet()

    init {
        savedState?.keySet()?.forEach { key -> savedState.getParcelable<Parcelable>(key)?.let { scrollStates[key] = it } }
    }

    /**
     * Called on each bind, so listeners of earlier binds are removed first.
     */
    fun setupRecyclerView(recyclerView: RecyclerView, scrollKeyProvider: ScrollStateKeyProvider) {
        recyclerView.clearOnScrollListeners()
        recyclerView.addOnScrollListener(ScrollStateListener(this, scrollKeyProvider))
    }

    /**
     * A key with no saved state starts at the first position, since the view may be recycled.
     */
    fun restoreScrollState(recyclerView: RecyclerView, scrollKeyProvider: ScrollStateKeyProvider) {
        val key = scrollKeyProvider.getScrollStateKey() ?: return
        val layoutManager = recyclerView.layoutManager ?: return
        val savedState = scrollStates[key]
        if (savedState != null) {
            layoutManager.onRestoreInstanceState(savedState)
        } else {
            layoutManager.scrollToPosition(0)
        }
        scrolledKeys.remove(key)
    }

    interface ScrollStateKeyProvider {
        fun getScrollStateKey(): String?
    }
}
