/*
 * Shows TenorGif items in a two-column staggered RecyclerView and passes GIF clicks on to a
 * TenorGifListener found on the parent fragment or, failing that, on the host context. The adapter
 * is built with this fragment as its TenorGifViewHolder.Listener, so clicks and loaded animatables
 * come back here. Animations that finish loading while the fragment is not resumed stay stopped,
 * and onResume and onPause start and stop the animation of each child on screen. Subclasses may
 * supply their own layout and override recyclerView to point at the list inside it.
 */
package video.reface.apA.grid

import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.drawee.view.SimpleDraweeView
import video.reface.apA.dpToPx
import video.reface.apA.tenor.TenorGif

open class TenorGifGridFragment : Fragment(), TenorGifViewHolder.Listener {

    lateinit var adapter: TenorGifAdapter
    lateinit var listener: TenorGifListener

    open val recyclerView: RecyclerView
        get() = view as RecyclerView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment, when present, takes precedence and the context is not consulted, so a
        // parent lacking the interface throws even if the activity implements it.
        listener = if (parentFragment != null) {
            parentFragment as? TenorGifListener
                ?: throw ClassCastException("$parentFragment should implement ${TenorGifListener::class.java.name}")
        } else {
            context as? TenorGifListener
                ?: throw ClassCastException("$context should implement ${TenorGifListener::class.java.name}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return RecyclerView(context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = TenorGifAdapter(this)
        with(recyclerView) {
            adapter = this@TenorGifGridFragment.adapter
            setHasFixedSize(true)
            layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
            // Passes the column count and an 8 dp gap converted to pixels.
            addItemDecoration(SpacingItemDecoration(2, dpToPx(this@TenorGifGridFragment.context!!, 8)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onGifClick(view: View, gif: TenorGif) {
        listener.onGifClick(view, gif)
    }

    /**
     * Covers animations that load while paused; onResume starts those later.
     */
    override fun onAnimatableSet(animatable: Animatable) {
        if (isResumed) {
            animatable.start()
        }
    }

    override fun onResume() {
        super.onResume()
        recyclerView.children.forEach {
            (it as SimpleDraweeView).controller?.animatable?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        recyclerView.children.forEach {
            (it as SimpleDraweeView).controller?.animatable?.stop()
        }
    }
}
