package video.reface.apA.home

import android.os.Bundle
import android.os.Parcelable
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

    interface ScrollStateKeyProvider {
        fun getScrollStateKey(): String?
    }
}
