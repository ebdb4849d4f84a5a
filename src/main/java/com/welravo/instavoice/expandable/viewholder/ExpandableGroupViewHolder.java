package com.welravo.instavoice.expandable.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The header row of a group. A tap on it is passed to the click listener, which the adapter sets
 * to toggle the group; expand and collapse let the row show its state.
 */
public class ExpandableGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Told the adapter position of a tapped group row.
     */
    public interface OnGroupClickListener {
        void onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;

    public ExpandableGroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
            listener.onGroupClick(getAdapterPosition());
        }
    }

    public void expand() {
    }

    public void collapse() {
    }
}
