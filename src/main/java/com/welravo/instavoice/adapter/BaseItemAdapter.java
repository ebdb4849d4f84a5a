/*
 * Base for RecyclerView adapters over a list of items of type T. It holds the context, the list
 * reference and an item-click callback that subclasses are expected to call. It counts zero items
 * when the list is null or empty.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected List<T> items;
    protected OnItemClickListener clickListener;

    /**
     * Keeps the caller's list reference, so later changes to that list change what the adapter
     * counts.
     */
    public BaseItemAdapter(Context context,List<T> gifUrls) {
        this.context = context;
        this.items = gifUrls;
    }

    public void setClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int position, T clickedItem);
    }

    @Override
    public int getItemCount() {
        return items != null && !items.isEmpty() ? items.size() : 0;
    }
}
