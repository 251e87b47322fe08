package video.reface.apA.util.bitmap

import android.graphics.Bitmap
import android.util.LruCache

object BitmapCache {
    // Holds at most two bitmaps
    @JvmField
    val memoryCache: LruCache<String, Bitmap>

    init {
        // Each entry counts as one, so a third put evicts the least recently used.
        memoryCache = LruCache(2)
    }
}
