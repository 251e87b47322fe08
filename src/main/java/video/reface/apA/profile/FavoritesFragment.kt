/*
 * A grid of favorite gifs built on GifGridFragment. The view model is obtained in onCreate so it
 * outlives view recreation, while observation is tied to viewLifecycleOwner. Each emission
 * replaces the adapter's gifs and refreshes the grid.
 */
package video.reface.apA.profile

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import video.reface.apA.grid.GifGridFragment

class FavoritesFragment : GifGridFragment() {

    private lateinit var model: FavoritesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(this)[FavoritesViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewLifecycleOwner removes this observer when the view is destroyed, so a recreated view
        // does not end up with duplicate observers.
        model.gifs.observe(viewLifecycleOwner, Observer {
            adapter.gifs = it
            adapter.notifyDataSetChanged()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
