// Stand-in for Groupie's GroupAdapter (not on Maven Central): a RecyclerView adapter over groups, updated with DiffUtil.
package com.xwray.groupie;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> {
    private List<Item> items = new ArrayList<>();
    private int generation;

    /** Replaces the groups and tells the list what changed. */
    public void update(Collection<? extends Group> newGroups, boolean detectMoves) {
        generation++;
        // Groups are copied into a flat list and not observed, so a change inside a group shows
        // only after the next update; the library's adapter listens to its groups.
        List<Item> next = flatten(newGroups);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new Diff(items, next), detectMoves);
        items = next;
        diff.dispatchUpdatesTo(this);
    }

    /** As update, with the difference worked out off the main thread; a later update wins over a pending one. */
    public void updateAsync(List<? extends Group> newGroups, boolean detectMoves, OnAsyncUpdateListener listener) {
        int gen = ++generation;
        List<Item> old = items, next = flatten(newGroups);
        new Thread(() -> {
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new Diff(old, next), detectMoves);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (gen != generation) return;
                items = next;
                diff.dispatchUpdatesTo(this);
                if (listener != null) listener.onUpdateComplete();
            });
        }).start();
    }

    private static List<Item> flatten(Collection<? extends Group> groups) {
        List<Item> out = new ArrayList<>();
        for (Group g : groups) for (int i = 0; i < g.getItemCount(); i++) out.add(g.getItem(i));
        return out;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The view type is the item's layout. */
    @Override
    public int getItemViewType(int position) {
        // The view type is always the layout in this stub, unlike the library, where an item can
        // override its view type.
        return items.get(position).getLayout();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Item item : items) {
            if (item.getLayout() == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return (VH) item.createViewHolder(view);
            }
        }
        throw new IllegalStateException("no item with layout " + viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        holder.item = items.get(position);
        holder.item.bind(holder, position, payloads);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(VH holder) {
        if (holder.item != null) holder.item.unbind(holder);
        holder.item = null;
    }

    private static class Diff extends DiffUtil.Callback {
        private final List<Item> old, next;

        Diff(List<Item> old, List<Item> next) {
            this.old = old;
            this.next = next;
        }

        @Override
        public int getOldListSize() {
            return old.size();
        }

        @Override
        public int getNewListSize() {
            return next.size();
        }

        @Override
        public boolean areItemsTheSame(int o, int n) {
            return old.get(o).getLayout() == next.get(n).getLayout() && old.get(o).getId() == next.get(n).getId();
        }

        @Override
        public boolean areContentsTheSame(int o, int n) {
            return old.get(o).equals(next.get(n));
        }

        @Override
        public Object getChangePayload(int o, int n) {
            return old.get(o).getChangePayload(next.get(n));
        }
    }
}
