/*
 * Row holder that carries the click callback so binding code can reach it.
 */
package video.reface.apA.debug.faces

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DebugFaceViewHolder(
    val action: DebugFaceItemAction,
    itemView: View
) : RecyclerView.ViewHolder(itemView)
