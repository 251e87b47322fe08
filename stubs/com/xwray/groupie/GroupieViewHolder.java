// Stand-in for Groupie's GroupieViewHolder (not on Maven Central): a view holder that knows the item bound to it.
package com.xwray.groupie;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    Item item;

    public GroupieViewHolder(View rootView) {
        super(rootView);
    }
}
