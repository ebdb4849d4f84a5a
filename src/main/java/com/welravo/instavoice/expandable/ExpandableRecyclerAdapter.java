/*
 * Shows a list of groups in a RecyclerView as one flat sequence of rows. Each group row is
 * followed by its item rows while that group is expanded, and a parallel boolean array records
 * which groups are open. unflatten turns an adapter position into a group index and an item index,
 * and it serves view typing, binding and clicks. Group rows are wired to this adapter, so a tap
 * calls expandGroup or collapseGroup. Those methods flip the flag, tell RecyclerView exactly which
 * range was inserted or removed, and update the visible header through the attached RecyclerView.
 */
package com.welravo.instavoice.expandable;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welravo.instavoice.expandable.model.ExpandableGroup;
import com.welravo.instavoice.expandable.viewholder.ExpandableChildViewHolder;
import com.welravo.instavoice.expandable.viewholder.ExpandableGroupViewHolder;

import java.util.List;

/**
 * A RecyclerView adapter over groups that expand to show their items. The list is flat: each group
 * row is followed by its item rows while it is expanded. Tapping a group row toggles it. All groups
 * start collapsed.
 */
public abstract class ExpandableRecyclerAdapter<GVH extends ExpandableGroupViewHolder, CVH extends ExpandableChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ExpandableGroupViewHolder.OnGroupClickListener {

    /**
     * View types used by onCreateViewHolder to choose which abstract factory builds the holder.
     */
    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    private final List<? extends ExpandableGroup> groups;
    /**
     * Indexed like groups and sized once in the constructor. The groups list must keep the same
     * length for the adapter's life, or indices go past the array.
     */
    private final boolean[] expanded;

    public ExpandableRecyclerAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    /**
     * Subclasses build and bind the two row kinds. flatPosition is the adapter position, and
     * childIndex is the item's index within its group.
     */
    public abstract GVH createCountryViewHolder(ViewGroup parent, int viewType);

    public abstract CVH createPlanInfoViewHolder(ViewGroup parent, int viewType);

    public abstract void bindCountryViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void bindPlanInfoViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    /**
     * {group index, child index}; child index -1 for a group row.
     */
    private int[] unflatten(int flatPosition) {
        // Walks the groups and, for each, consumes one row for the header, then its items if
        // expanded. Example: group 0 expanded with 3 items, group 1 collapsed. Position 0 gives
        // {0,-1}, positions 1 to 3 give {0,0..2}, and position 4 gives {1,-1}.
        int position = flatPosition;
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) {
                return new int[]{g, -1};
            }
            position--;
            int children = expanded[g] ? groups.get(g).getItemCount() : 0;
            if (position < children) {
                return new int[]{g, position};
            }
            position -= children;
        }
        // Reached only when the position is at or beyond getItemCount.
        throw new IndexOutOfBoundsException("position " + flatPosition);
    }

    private int flatPositionOfGroup(int groupIndex) {
        int position = 0;
        // Sums the rows of every group before groupIndex. The group's own expanded flag does not
        // affect its header position.
        for (int g = 0; g < groupIndex; g++) {
            position += 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // One row per group plus the items of each expanded group. The total must match unflatten,
        // or RecyclerView will ask for positions that throw.
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += 1 + (expanded[g] ? groups.get(g).getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            GVH holder = createCountryViewHolder(parent, viewType);
            // Only group holders get the listener. Item rows are not clickable through this
            // adapter.
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return createPlanInfoViewHolder(parent, viewType);
    }

    /**
     * The casts hold because getItemViewType and unflatten agree, so a header position always
     * receives a holder made by createCountryViewHolder.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] index = unflatten(position);
        ExpandableGroup group = groups.get(index[0]);
        if (index[1] < 0) {
            bindCountryViewHolder((GVH) holder, position, group);
        } else {
            bindPlanInfoViewHolder((CVH) holder, position, group, index[1]);
        }
    }

    public boolean isGroupExpanded(int groupIndex) {
        return expanded[groupIndex];
    }

    public void expandGroup(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= groups.size() || expanded[groupIndex]) {
            return;
        }
        // The flag is set before notifying, so getItemCount already includes the new rows when
        // RecyclerView asks. Example: a header at 4 with 2 items inserts rows 5 and 6.
        expanded[groupIndex] = true;
        int flat = flatPositionOfGroup(groupIndex);
        notifyItemRangeInserted(flat + 1, groups.get(groupIndex).getItemCount());
        showState(flat, true);
    }

    public void collapseGroup(int groupIndex) {
        if (groupIndex < 0 || groupIndex >= groups.size() || !expanded[groupIndex]) {
            return;
        }
        int flat = flatPositionOfGroup(groupIndex);
        // Cleared before notifying, so the count RecyclerView reads afterwards has already dropped
        // by the removed range.
        expanded[groupIndex] = false;
        notifyItemRangeRemoved(flat + 1, groups.get(groupIndex).getItemCount());
        showState(flat, false);
    }

    /**
     * Toggles the tapped group.
     */
    @Override
    public void onGroupClick(int flatPosition) {
        // Resolves the tapped position to its group, so a tap toggles whichever group that header
        // belongs to.
        int groupIndex = unflatten(flatPosition)[0];
        if (expanded[groupIndex]) {
            collapseGroup(groupIndex);
        } else {
            expandGroup(groupIndex);
        }
    }

    /**
     * Rows on screen are not rebound when a group opens or closes, so its header row, if shown,
     * is told directly.
     */
    private void showState(int flatPosition, boolean isExpanded) {
        // recyclerView is null while detached. A header that is off-screen has no holder, and
        // nothing is updated.
        RecyclerView.ViewHolder holder = recyclerView != null
                ? recyclerView.findViewHolderForAdapterPosition(flatPosition) : null;
        if (holder instanceof ExpandableGroupViewHolder) {
            if (isExpanded) {
                ((ExpandableGroupViewHolder) holder).expand();
            } else {
                ((ExpandableGroupViewHolder) holder).collapse();
            }
        }
    }

    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView. showState can
     * only reach visible rows while it is set.
     */
    private RecyclerView recyclerView;

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
