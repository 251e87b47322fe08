/*
 * Turns a collection entry into the Groupie group that displays it: Gif entries become GifItem and
 * Image entries become ImageItem, each receiving the same id, title, position, listener and
 * placeholder flag. The view pool and scroll state holder are held as public properties for
 * callers.
 */
package video.reface.apA.home.tab.items.mapper

import androidx.recyclerview.widget.RecyclerView
import com.xwray.groupie.Group
import video.reface.apA.data.Gif
import video.reface.apA.data.Image
import video.reface.apA.home.ScrollStateHolder
import video.reface.apA.home.tab.items.GifItem
import video.reface.apA.home.tab.items.ImageItem
import video.reface.apA.home.tab.items.ItemActionListener
import video.reface.apA.reface.entity.ICollectionItem

class HomeTabContentMapper(
    val viewPool: RecyclerView.RecycledViewPool,
    val scrollStateHolder: ScrollStateHolder
) {

    fun createCollectionItem(
        id: Long,
        title: String,
        item: ICollectionItem,
        position: Int,
        itemActionListener: ItemActionListener,
        rotatePlaceHolder: Boolean
    ): Group {
        // Any ICollectionItem that is neither Gif nor Image makes error throw
        // IllegalStateException, so a new item type needs its own branch here.
        return when (item) {
            is Gif -> GifItem(
                id,
                title,
                item,
                position,
                itemActionListener,
                rotatePlaceHolder
            )
            is Image -> ImageItem(
                id,
                title,
                item,
                position,
                itemActionListener,
                rotatePlaceHolder
            )
            else -> error("unsupported type $item")
        }
    }
}
