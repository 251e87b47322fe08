/*
 * Hosts a two-column staggered grid of GIFs and relays taps to a GifListener taken from the parent
 * fragment or, if there is none, from the host context. Playback follows the fragment lifecycle:
 * an animation reported as loaded starts only while the fragment is resumed, and every visible
 * cell's animation is stopped on pause and restarted on resume. Subclasses may override
 * recyclerView to point at a list inside their own layout, and the setup in onViewCreated then
 * applies to that list.
 */
package video.reface.apA.grid

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import video.reface.apA.data.Gif
import video.reface.apA.dpToPx

open class GifGridFragment : Fragment(), GifViewHolder.Listener {

    lateinit var adapter: GifAdapter
    lateinit var listener: GifListener

    /**
     * By default the whole fragment view is the list built in onCreateView.
     */
    open val recyclerView: RecyclerView
        get() = view as RecyclerView

    override fun onAnimatableSet(animatable: android.graphics.drawable.Animatable) {
        if (isResumed) {
            animatable.start()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = when {
            // A nested fragment needs a GifListener parent; otherwise the host context must be
            // one, or attaching throws.
            parentFragment != null ->
                parentFragment as? GifListener
                    ?: throw ClassCastException(parentFragment.toString() + " should implement " + GifListener::class.java.name)
            else ->
                context as? GifListener
                    ?: throw ClassCastException(context.toString() + " should implement " + GifListener::class.java.name)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = RecyclerView(context!!).apply {
            setItemViewCacheSize(4)
        }
        return view
    }

    override fun onGifClick(view: View, gif: Gif) {
        listener.onGifClick(view, gif)
    }

    override fun onPause() {
        super.onPause()
        // Each child is cast to SimpleDraweeView, which holds because adapter items inflate a
        // drawee as their root view.
        for (v in recyclerView.children) {
            val controller = (v as SimpleDraweeView).controller
            if (controller != null) {
                val animatable = controller.animatable
                animatable?.stop()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        for (v in recyclerView.children) {
            val controller = (v as SimpleDraweeView).controller
            if (controller != null) {
                val animatable = controller.animatable
                animatable?.start()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = GifAdapter(this)

        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        // The span count of 2 must match the decoration's 2 so that its first-row and last-row
        // checks line up with the columns.
        recyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

        val spacing = dpToPx(context!!, 8)
        recyclerView.addItemDecoration(SpacingItemDecoration(2, spacing))
    }

    companion object {
        private val TAG: String = GifGridFragment::class.java.simpleName
    }
}
