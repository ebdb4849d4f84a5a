package com.welravo.instavoice.expandable.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row shown under an expanded group.
 */
public class ExpandableChildViewHolder extends RecyclerView.ViewHolder {

    public ExpandableChildViewHolder(View itemView) {
        super(itemView);
    }
}
