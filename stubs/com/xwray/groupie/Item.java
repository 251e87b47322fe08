// Stand-in for Groupie's Item (not on Maven Central): one row of a GroupAdapter, its layout, id and binding.
package com.xwray.groupie;

import android.view.View;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Item<VH extends GroupieViewHolder> implements Group {
    private static final AtomicLong ids = new AtomicLong();
    private final long id = ids.decrementAndGet();

    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);

    public void bind(VH viewHolder, int position, List<Object> payloads) {
        bind(viewHolder, position);
    }

    public void unbind(VH viewHolder) {
    }

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new GroupieViewHolder(itemView);
    }

    /** Items with the same layout and id are the same row; GroupAdapter then compares them with equals. */
    public long getId() {
        return id;
    }

    /** The payload handed to bind when this row changes into newItem; null means a full bind. */
    public Object getChangePayload(Item<?> newItem) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        return this;
    }
}
