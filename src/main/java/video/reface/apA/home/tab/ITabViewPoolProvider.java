package video.reface.apA.home.tab;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Implemented by the activity that hosts the home tabs: one view pool for all tab pages.
 */
public interface ITabViewPoolProvider {
    RecyclerView.RecycledViewPool getViewPoolProvider();
}
